/*
 * The test opens the settings screen with the shared service bound and changes a preference the
 * way a user would. It then checks both the value stored in the preferences file and the service's
 * reply to the next ring. The last test first replaces the registered binder with null and expects
 * the change to be refused.
 */
package br.com.jalnolin.apresentacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.telephony.SmsManager;

import br.com.jalnolin.JalnoLinService;
import br.com.jalnolin.R;
import br.com.jalnolin.TesteJalnoLin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AtividadeConfiguracoesTest extends TesteJalnoLin {

    private AtividadeConfiguracoes abrir() {
        AtividadeConfiguracoes atividade = Robolectric.buildActivity(AtividadeConfiguracoes.class).setup().get();
        // avancar(0) lets the binding connect before any preference is touched, and the refusal
        // test depends on this step having run.
        avancar(0);
        return atividade;
    }

    /**
     * One performClick flips the checkbox, so starting from checked it ends unchecked.
     */
    private static void desmarcarEnvio(AtividadeConfiguracoes atividade) {
        ((CheckBoxPreference) atividade.findPreference(atividade.getString(R.string.configuracao_chave_enviar_sms)))
                .performClick(atividade.getPreferenceScreen());
    }

    @Test
    public void desligarEnvioSalvaEOServicoDeixaDeResponder() {
        desmarcarEnvio(abrir());
        // The read uses true as its default, so getting false proves that a value was actually
        // written.
        assertFalse(preferencias().getBoolean(app.getString(R.string.configuracao_chave_enviar_sms), true));

        iniciarBloqueio(0);
        tocar("+556133334444");
        // The ring is still logged even though no SMS goes out.
        assertEquals(1, JalnoLinService.getUltimaListaDeChamadasBloqueadas().size());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void novoTextoSalvaEOServicoResponderComEle() {
        AtividadeConfiguracoes atividade = abrir();
        EditTextPreference texto = (EditTextPreference)
                atividade.findPreference(atividade.getString(R.string.configuracao_chave_texto_sms));
        texto.getEditText().setText("Dirigindo");
        // onDialogClosed(true) is what the dialog's OK button does: it saves the EditText's text.
        // It is protected, so the test calls it by reflection.
        ReflectionHelpers.callInstanceMethod(texto, "onDialogClosed", ClassParameter.from(boolean.class, true));
        assertEquals("Dirigindo", preferencias().getString(app.getString(R.string.configuracao_chave_texto_sms), null));

        iniciarBloqueio(0);
        tocar("+556133334444");
        assertEquals("Dirigindo", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void semServicoLigadoAMudancaERecusada() {
        // This replaces the binder that servirHospedeiro registered, so the screen binds to
        // nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JalnoLinService.class), null);
        desmarcarEnvio(abrir());
        // The read uses false as its default, so getting true shows that the checked value still
        // stands after the click.
        assertTrue(preferencias().getBoolean(app.getString(R.string.configuracao_chave_enviar_sms), false));
    }
}
