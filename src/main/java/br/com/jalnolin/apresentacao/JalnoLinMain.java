/*
 * Entry screen. If the service is already running it goes straight on through
 * irParaAtividadeIniciarParar. Otherwise it shows the splash layout, adjusts it for screen density
 * and, after a delay, goes on only if the screen is still in the foreground.
 * irParaAtividadeIniciarParar shows the welcome layout on the first run and otherwise opens the
 * start/stop screen and finishes. The apresentando flag is set in onResume, cleared in onPause,
 * and consumed by the delayed task.
 */
package br.com.jalnolin.apresentacao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.jalnolin.JalnoLinService;
import br.com.jalnolin.R;
import br.com.jalnolin.util.ConstantesJalnoLin;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Classe principal do programa.
 */
public class JalnoLinMain extends Activity {
    /**
     * Indica se a atividade está sendo apresentada.
     */
    private final AtomicBoolean apresentando = new AtomicBoolean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash layout and the delay are skipped here; on a first run the welcome layout is
        // still shown.
        if (JalnoLinService.isRodando()) {
            irParaAtividadeIniciarParar();
        } else {
            setContentView(R.layout.main);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            DisplayMetrics display = getResources().getDisplayMetrics();
            // Adjusted only above low density: padding is 20 above medium density and 10 at
            // medium.
            if (display.densityDpi > DisplayMetrics.DENSITY_LOW) {
                LinearLayout layoutParePense = (LinearLayout) findViewById(R.id.layoutParePense);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutParePense.getLayoutParams();
                // Places the text block below the image.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.imagemVolante);

                layoutParePense.setPadding(
                        0,
                        (display.densityDpi > DisplayMetrics.DENSITY_MEDIUM) ? 20 : 10,
                        0,
                        0);
            }

            // Handler delays are in milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getAndSet(false) makes the delayed task continue at most once, and not at
                    // all after onPause cleared the flag.
                    if (apresentando.getAndSet(false)) {
                        irParaAtividadeIniciarParar();
                    }
                }
            }, ConstantesJalnoLin.TEMPO_MAXIMO_ESPERA_HOME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as visible for the delayed task.
        apresentando.set(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a delay that expires while the user is elsewhere does not navigate.
        apresentando.set(false);
    }

    /**
     * Lida com o clique na tela inicial, apresentada para o usuário na primeira
     * execução.
     *
     * @param view View clicada.
     */
    public void onClickInicial(View view) {
        // Goes through the same first-run check as the automatic path.
        irParaAtividadeIniciarParar();
    }

    /**
     * On first run, the flag is saved as false before the welcome layout replaces the splash, so
     * the next call opens AtividadeIniciarParar instead and closes this screen.
     */
    private void irParaAtividadeIniciarParar() {
        SharedPreferences preferences = getSharedPreferences(ConstantesJalnoLin.NOME_CONFIGURACOES_COMPARTILHADAS, MODE_PRIVATE);
        boolean primeiraInicializacao = preferences.getBoolean(
                getString(R.string.configuracao_chave_primeira_inicializacao),
                true);
        if (primeiraInicializacao) {
            preferences.edit()
                    .putBoolean(getString(R.string.configuracao_chave_primeira_inicializacao), false)
                    .commit();

            setContentView(R.layout.bem_vindo);
        } else {
            startActivity(new Intent(JalnoLinMain.this, AtividadeIniciarParar.class));
            // finish removes this screen, so Back from the start/stop screen does not return to
            // it.
            finish();
        }
    }
}
