/*
 * Start/stop screen for the blocking service. It binds to JalnoLinService and reaches it through
 * getServicoJalnoLin from the connection callback, onResume and the button handlers. Starting
 * reads the minutes from the NumberPicker, sets the timeout in milliseconds, saves the choice, and
 * starts a Handler loop that shows the remaining time, or the elapsed time when 0 minutes is
 * chosen. Stopping, whether from the button, the service's timeout callback or the loop, cancels
 * the loop and stops the service. While the screen is in the foreground it then opens the
 * blocked-call list or shows a toast. Each switch of layout plays a two-stage scale animation
 * guarded by a flag.
 */
package br.com.jalnolin.apresentacao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalnolin.JalnoLinService;
import br.com.jalnolin.R;
import br.com.jalnolin.TimeoutListener;
import br.com.jalnolin.dominio.ChamadaBloqueada;
import br.com.jalnolin.util.AnimacaoAdapter;
import br.com.jalnolin.util.ConstantesJalnoLin;

import com.quietlycoding.android.picker.NumberPicker;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements TimeoutListener so the service can call onTimeoutBloqueioDeChamadas on this activity
 * once it is registered with atualizarListener.
 */
public class AtividadeIniciarParar extends Activity implements TimeoutListener {
    /**
     * {@link ServiceConnection} para o {@link JalnoLinService}.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (AtividadeIniciarParar.this) {
                // With the binder cleared, the next getServicoJalnoLin call requests a new bind.
                jalnoLin = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (AtividadeIniciarParar.this) {
                jalnoLin = (JalnoLinService.JalnoLinServiceBinder) service;
                // onResume can run before the binder arrives. Registering as the timeout listener
                // and starting the time display here cover that case.
                if (JalnoLinService.isRodando()) {
                    jalnoLin.getServiceInstance().atualizarListener(AtividadeIniciarParar.this);
                }
                atualizarTimeout();
            }
        }
    };

    /**
     * View com as opções para o início.
     */
    private ViewGroup viewIniciar;

    /**
     * View com as informações do modo de destino.
     */
    private ViewGroup viewParar;

    /**
     * Handler para agendar a atualização periódica do tempo.
     */
    private Handler handler;

    /**
     * NumberPicker para a escolha do tempo de bloqueio de chamadas.
     */
    private NumberPicker numberPicker;

    /**
     * TextView que mostra o tempo do modo de destino.
     */
    private TextView tempoRestante;

    /**
     * TextView com o título do tempo.
     */
    private TextView tituloParar;

    /**
     * Indica se uma animação está sendo realizada atualmente.
     * Objetos AtomicBoolean são usados para permitir alterar e ler valores
     * existentes com apenas um método: getAndSet().
     */
    private final AtomicBoolean animacaoRodando = new AtomicBoolean();

    /**
     * Indica se esta atividade ainda está aberta.
     */
    private boolean atividadeAberta;

    /**
     * Binder de {@link JalnoLinService}.
     */
    private JalnoLinService.JalnoLinServiceBinder jalnoLin;

    /**
     * Último valor de timeout de bloqueio configurado.
     */
    private int timeoutParada;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iniciar_parar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The binder arrives later in onServiceConnected, so jalnoLin is null for the rest of
        // onCreate.
        bindService(new Intent(this, JalnoLinService.class), serviceConnection, BIND_AUTO_CREATE);
        handler = new Handler();

        SharedPreferences configuracoes = getSharedPreferences(ConstantesJalnoLin.NOME_CONFIGURACOES_COMPARTILHADAS, MODE_PRIVATE);
        // Minutes saved by the last start, or ConstantesJalnoLin.TIMEOUT_PARADA_INICIAL when none
        // was saved.
        timeoutParada = configuracoes.getInt(getString(R.string.configuracao_chave_timeout), ConstantesJalnoLin.TIMEOUT_PARADA_INICIAL);

        numberPicker = (NumberPicker) findViewById(R.id.dialogNumberPicker);
        // 0 to 60 minutes; 0 selects the elapsed-time display instead of a countdown.
        numberPicker.setRange(0, 60);
        numberPicker.setCurrent(timeoutParada);

        tempoRestante = (TextView) findViewById(R.id.dialogTempoRestante);

        viewIniciar = (ViewGroup) findViewById(R.id.dialogIniciar);
        viewParar = (ViewGroup) findViewById(R.id.dialogParar);
        tituloParar = (TextView) findViewById(R.id.tituloOpcaoParar);

        Log.i(ConstantesJalnoLin.TAG, "Atividade criada.");
    }

    /**
     * Cria as opções do menu da atividade.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuNotificacoes = menu.add(getString(R.string.opcao_notificacao));
        menuNotificacoes.setIcon(R.drawable.notificacoes_icon);
        menuNotificacoes.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(
                        new Intent(AtividadeIniciarParar.this, AtividadeChamadasBloqueadas.class)
                                .setAction(Intent.ACTION_VIEW)
                );
                // Returning false leaves the click unconsumed; the activity has already been
                // started at this point.
                return false;
            }
        });

        MenuItem menuConfiguracoes = menu.add(getString(R.string.opcao_configuracao));
        menuConfiguracoes.setIcon(R.drawable.configuracoes_icon);
        menuConfiguracoes.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(
                        new Intent(AtividadeIniciarParar.this, AtividadeConfiguracoes.class)
                                .setAction(Intent.ACTION_VIEW)
                );
                return false;
            }
        });

        // Returning true makes the menu visible.
        return true;
    }

    /**
     * Encerra a atualização do tempo e desfaz a ligação com o serviço de gerenciamento de chamadas
     * bloqueadas.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick of the time loop before the binding is released.
        handler.removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
        Log.i(ConstantesJalnoLin.TAG, "Atividade destruída.");
    }

    /**
     * Indica que essa atividade não está mais aberta.
     */
    @Override
    protected void onPause() {
        super.onPause();
        synchronized (AtividadeIniciarParar.this) {
            // Written under the lock because desativarServico reads it inside the same lock.
            atividadeAberta = false;
        }
        Log.i(ConstantesJalnoLin.TAG, "Atividade pausada.");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(ConstantesJalnoLin.TAG, "Atividade iniciada.");
    }

    /**
     * Indica que essa atividade está aberta e alterna o layout caso o serviço
     * esteja ativado.
     */
    @Override
    protected void onResume() {
        super.onResume();
        synchronized (AtividadeIniciarParar.this) {
            atividadeAberta = true;
        }

        // isRodando is static, so the layout can be chosen before any binder has arrived.
        if (JalnoLinService.isRodando()) {
            viewIniciar.setVisibility(View.INVISIBLE);
            viewParar.setVisibility(View.VISIBLE);

            // Null while the binder is not connected; onServiceConnected then registers the
            // listener and starts the display.
            JalnoLinService servicoJalnoLin = getServicoJalnoLin();
            if (servicoJalnoLin != null) {
                servicoJalnoLin.atualizarListener(this);
            }
            // If the service is still null, the first update returns false and no loop is
            // scheduled.
            atualizarTimeout();
        } else {
            viewParar.setVisibility(View.INVISIBLE);
            viewIniciar.setVisibility(View.VISIBLE);
        }

        Log.i(ConstantesJalnoLin.TAG, "Atividade retomada.");
    }

    /**
     * Manipula o clique do botão de início. Inicia o serviço.
     *
     * @param view View clicada.
     */
    public void onClickIniciar(View view) {
        ativarServico();
    }

    /**
     * Manipula o clique do botão de parada. Desliga o serviço.
     *
     * @param view View clicada.
     */
    public void onClickParar(View view) {
        desativarServico();
    }

    /**
     * Trata o timeout de bloqueio de chamadas, parando o serviço.
     */
    @Override
    public void onTimeoutBloqueioDeChamadas() {
        Log.i(ConstantesJalnoLin.TAG, "Timeout para o bloqueio de chamadas recebido pela atividade");
        // Called by the service and also from atualizarTimeout's loop when its update returns
        // false.
        desativarServico();
    }

    /**
     * Returns the bound service, or null after asking for a new bind when no binder is held.
     */
    private JalnoLinService getServicoJalnoLin() {
        synchronized (AtividadeIniciarParar.this) {
            JalnoLinService servicoJalnoLin;
            if (jalnoLin == null) {
                servicoJalnoLin = null;
                bindService(new Intent(this, JalnoLinService.class), serviceConnection, BIND_AUTO_CREATE);
            } else {
                servicoJalnoLin = jalnoLin.getServiceInstance();
            }
            return servicoJalnoLin;
        }
    }

    /**
     * Ativa o serviço e alterna o layout para o modo de destino.
     */
    private void ativarServico() {
        // Fetched before starting; when it is null, the service is started and the views switch,
        // but no timeout is set and the display is not started.
        JalnoLinService servicoJalnoLin = getServicoJalnoLin();
        if (!JalnoLinService.isRodando()) {
            // Started with startService so that it keeps running independently of this activity's
            // binding.
            startService(new Intent(this, JalnoLinService.class).setAction(Intent.ACTION_VIEW));
        }
        if (servicoJalnoLin != null) {
            // Running state is checked again after startService, so inicializarUmaVez is skipped
            // once the service reports it is running.
            if (!JalnoLinService.isRodando()) {
                servicoJalnoLin.inicializarUmaVez();
            }

            int intervalo = numberPicker.getCurrent();
            // Minutes become milliseconds computed in long: 15 gives 15 * 60 * 1000 = 900000.
            servicoJalnoLin.configurarTimeout(((long) intervalo) * 60 * 1000, this);

            // The preference is written only when the minutes changed; commit writes it
            // synchronously.
            if (intervalo != timeoutParada) {
                timeoutParada = intervalo;
                SharedPreferences configuracoes = getSharedPreferences(ConstantesJalnoLin.NOME_CONFIGURACOES_COMPARTILHADAS, MODE_PRIVATE);
                configuracoes.edit().putInt(getString(R.string.configuracao_chave_timeout), intervalo).commit();
            }

            // A value above 0 titles the screen as a countdown, and 0 as elapsed time.
            if (intervalo > 0) {
                tituloParar.setText(R.string.titulo_configuracao_destino);
            } else {
                tituloParar.setText(R.string.titulo_tempo_corrido);
            }
            // Restarts the display loop with the new timeout.
            atualizarTimeout();
        }
        // The layout switches even when the service could not be reached.
        alternarViews(viewIniciar, viewParar);
    }

    /**
     * Shows the time once and, if that succeeded, refreshes it every 1000 ms. An earlier loop is
     * removed first, so only one runs. The first false result ends the loop and runs the timeout
     * handling.
     */
    private void atualizarTimeout() {
        handler.removeCallbacksAndMessages(null);
        if (atualizaTempoParaTimeout(getServicoJalnoLin())) {
            Runnable atualizadorTempo = new Runnable() {
                @Override
                public void run() {
                    if (atualizaTempoParaTimeout(getServicoJalnoLin())) {
                        // The same runnable reposts itself every second while updates succeed.
                        handler.postDelayed(this, 1000);
                    } else {
                        // A false result, including a null service, stops the service through the
                        // timeout handling.
                        onTimeoutBloqueioDeChamadas();
                    }
                }
            };
            handler.postDelayed(atualizadorTempo, 1000);
        }
    }

    /**
     * Updates the time text and returns whether the loop should go on. It returns false when the
     * service is null, when the countdown reaches 0 or less, or when the elapsed time is negative.
     */
    private boolean atualizaTempoParaTimeout(JalnoLinService servicoJalnoLin) {
        boolean atualizadoComSucesso;

        if (servicoJalnoLin == null) {
            atualizadoComSucesso = false;
        } else if (timeoutParada > 0) {
            long tempoParaTimeout = servicoJalnoLin.getTempoParaTimeout();
            // 125000 ms gives minutes (125000 / 1000 / 60) % 60 = 2 and seconds 125 % 60 = 5,
            // shown as "02:05".
            long minutos = (tempoParaTimeout / 1000 / 60) % 60;
            long segundos = (tempoParaTimeout / 1000) % 60;
            tempoRestante.setText(String.format("%02d:%02d", minutos, segundos));

            // The text is set before this test, so the screen keeps the last value shown, such as
            // "00:00".
            atualizadoComSucesso = tempoParaTimeout > 0;
        } else {
            long tempoDesdeInicializacao = servicoJalnoLin.getTempoDesdeInicializacao();
            // A negative elapsed time ends the loop without changing the text.
            if (tempoDesdeInicializacao >= 0) {
                long minutos = (tempoDesdeInicializacao / 1000 / 60) % 60;
                long segundos = (tempoDesdeInicializacao / 1000) % 60;
                tempoRestante.setText(String.format("%02d:%02d", minutos, segundos));
                atualizadoComSucesso = true;
            } else {
                atualizadoComSucesso = false;
            }
        }

        return atualizadoComSucesso;
    }

    /**
     * Para o serviço, encerra a atualização do tempo e alterna o layout para a opção de iniciar.
     */
    private void desativarServico() {
        // The loop stops first, so no tick can start a second stop while this one runs.
        handler.removeCallbacksAndMessages(null);
        JalnoLinService servicoJalnoLin = getServicoJalnoLin();
        if (JalnoLinService.isRodando()) {
            // stopService is sent only when the static flag says the service is running.
            stopService(new Intent(this, JalnoLinService.class));
        }
        // finalizarUmaVez runs only with a reachable service that still reports running after
        // stopService.
        if (servicoJalnoLin != null && JalnoLinService.isRodando()) {
            servicoJalnoLin.finalizarUmaVez();
        }
        alternarViews(viewParar, viewIniciar);

        synchronized (AtividadeIniciarParar.this) {
            // The list or toast is shown only while the screen is between onResume and onPause.
            if (atividadeAberta) {
                List<ChamadaBloqueada> chamadasBloqueadas = JalnoLinService.getUltimaListaDeChamadasBloqueadas();
                if (chamadasBloqueadas.size() > 0) {
                    // The list is launched from the application context, which requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(getApplicationContext(),
                            AtividadeChamadasBloqueadas.class).setAction(
                            Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Toast.makeText(AtividadeIniciarParar.this,
                            R.string.nao_houve_chamadas,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Scales the outgoing view down, then the incoming view up. getAndSet makes a call that
     * arrives during a running animation return at once, with no switch of views.
     */
    private void alternarViews(final ViewGroup viewSaindo, final ViewGroup viewEntrando) {
        if (!animacaoRodando.getAndSet(true)) {
            // Shrinks from full size to 0.001 around the view's center (0.5 of its width and
            // height).
            ScaleAnimation scaleOutAnimation = new ScaleAnimation(
                    1, 0.001f, 1, 0.001f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleOutAnimation.setRepeatCount(0);
            scaleOutAnimation.setDuration(ConstantesJalnoLin.TEMPO_ANIMACAO_INICIAR_PARAR);
            scaleOutAnimation.setAnimationListener(new AnimacaoAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    viewSaindo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The scale is not kept after the animation ends, so the outgoing view is
                    // hidden explicitly.
                    viewSaindo.setVisibility(View.INVISIBLE);

                    ScaleAnimation scaleInAnimation = new ScaleAnimation(
                            0.001f, 1, 0.001f, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleInAnimation.setRepeatCount(0);
                    scaleInAnimation.setDuration(ConstantesJalnoLin.TEMPO_ANIMACAO_INICIAR_PARAR);
                    scaleInAnimation.setAnimationListener(new AnimacaoAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            viewEntrando.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The flag clears only when the second stage ends, which allows the
                            // next switch.
                            animacaoRodando.set(false);
                        }
                    });
                    viewEntrando.startAnimation(scaleInAnimation);
                }
            });
            viewSaindo.startAnimation(scaleOutAnimation);
        }
    }
}
