/*
 * The launcher screen runs on the simulated clock. The opening view lasts five seconds; on the
 * first run a welcome view follows, and clicking it opens the start screen. Later runs, marked by
 * the first-start preference set to false, go straight to the start screen and finish. An opening
 * that is paused leads nowhere, and a block already running skips the opening.
 */
package br.com.jalnolin.apresentacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;

import br.com.jalnolin.R;
import br.com.jalnolin.TesteJalnoLin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class JalnoLinMainTest extends TesteJalnoLin {

    @Test
    public void primeiraExecucaoMostraAberturaEntaoBoasVindasEntaoTelaInicial() {
        JalnoLinMain main = Robolectric.buildActivity(JalnoLinMain.class).setup().get();
        RelativeLayout.LayoutParams parametros = (RelativeLayout.LayoutParams)
                main.findViewById(R.id.layoutParePense).getLayoutParams();
        // The layout rule places the layoutParePense block below imagemVolante.
        assertEquals(R.id.imagemVolante, parametros.getRules()[RelativeLayout.BELOW]);
        // At four seconds the welcome view is not yet there; one more second brings it.
        avancar(4);
        assertNull(main.findViewById(R.id.bemVindo));

        avancar(1);
        main.findViewById(R.id.bemVindo).performClick();
        assertAbriu(AtividadeIniciarParar.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void execucoesSeguintesVaoDaAberturaDiretoATelaInicial() {
        preferencias().edit()
                .putBoolean(app.getString(R.string.configuracao_chave_primeira_inicializacao), false).commit();
        JalnoLinMain main = Robolectric.buildActivity(JalnoLinMain.class).setup().get();
        avancar(5);
        assertAbriu(AtividadeIniciarParar.class, shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aberturaQueSaiDaFrenteNaoSegue() {
        ActivityController<JalnoLinMain> controle = Robolectric.buildActivity(JalnoLinMain.class).setup();
        controle.pause();
        avancar(5);
        assertNull(controle.get().findViewById(R.id.bemVindo));
        assertNull(shadowOf(controle.get()).getNextStartedActivity());
    }

    @Test
    public void comBloqueioAtivoPulaAAbertura() {
        // This marks blocking as running without going through the start screen.
        servico.inicializarUmaVez();
        JalnoLinMain main = Robolectric.buildActivity(JalnoLinMain.class).setup().get();
        assertNull(main.findViewById(R.id.imagemVolante));
        assertNotNull(main.findViewById(R.id.bemVindo));
    }
}
