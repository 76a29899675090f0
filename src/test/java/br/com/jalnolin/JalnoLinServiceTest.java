/*
 * Each test starts blocking with no time limit through the shared base class, then rings calls or
 * delivers an SMS as broadcasts. It checks three things: the call state left by ShadowTelefonia's
 * endCall, the last SMS recorded by Robolectric's SmsManager shadow, and the service's static list
 * of blocked calls. The cases are one reply per number, a ring with a hidden number, a failed send
 * that lets the number get a reply again, and an incoming SMS logged as a message.
 */
package br.com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import br.com.jalnolin.dominio.ChamadaBloqueada;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class JalnoLinServiceTest extends TesteJalnoLin {

    private static final String NUMERO = "+556133334444";

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void chamadaTocandoEEncerradaRespondidaUmaVezERegistrada() {
        iniciarBloqueio(0);
        tocar(NUMERO);

        // IDLE shows that the service reached endCall and hung up the ringing call.
        assertEquals(TelephonyManager.CALL_STATE_IDLE, app.getSystemService(TelephonyManager.class).getCallState());
        assertEquals(NUMERO, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(app.getString(R.string.configuracao_texto_padrao_sms), sms().getLastSentTextMessageParams().getText());

        // Clearing the record first means a null after the second ring proves that no new SMS went
        // out, rather than that the first one is still on record.
        sms().clearLastSentTextMessageParams();
        tocar(NUMERO);
        assertNull(sms().getLastSentTextMessageParams());
        List<ChamadaBloqueada> chamadas = JalnoLinService.getUltimaListaDeChamadasBloqueadas();
        // Both rings are logged even though only the first one got a reply; index 1 is the second
        // ring.
        assertEquals(2, chamadas.size());
        assertEquals(NUMERO, chamadas.get(1).getNumero());

        // A ring with no number is still hung up and logged, but no SMS is sent, since there is no
        // address to send it to.
        tocar(null);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, app.getSystemService(TelephonyManager.class).getCallState());
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals(3, JalnoLinService.getUltimaListaDeChamadasBloqueadas().size());
    }

    @Test
    public void soUmEnvioQueFalhaDeixaOProximoToqueEnviarDeNovo() throws Exception {
        iniciarBloqueio(0);
        tocar(NUMERO);
        PendingIntent enviado = sms().getLastSentTextMessageParams().getSentIntent();
        sms().clearLastSentTextMessageParams();

        // This fires the sent-intent as the radio would, and avancar(0) lets its receiver run.
        // After RESULT_OK a new ring from the same number sends nothing; after
        // RESULT_ERROR_NO_SERVICE the next ring sends again.
        enviado.send(app, Activity.RESULT_OK, null);
        avancar(0);
        tocar(NUMERO);
        assertNull(sms().getLastSentTextMessageParams());

        enviado.send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        avancar(0);
        tocar(NUMERO);
        assertEquals(NUMERO, sms().getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void smsRecebidoERegistradoComoMensagem() {
        iniciarBloqueio(0);
        receberSms();
        List<ChamadaBloqueada> chamadas = JalnoLinService.getUltimaListaDeChamadasBloqueadas();
        assertEquals(1, chamadas.size());
        // This is the sender address that the base class's PDU carries.
        assertEquals("+31641600986", chamadas.get(0).getNumero());
        assertTrue(chamadas.get(0).isMensagem());
    }
}
