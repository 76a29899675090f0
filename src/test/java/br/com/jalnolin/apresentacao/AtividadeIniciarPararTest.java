/*
 * The tests cover the start screen and the service together. Starting silences the ringer, puts
 * the service in the foreground, stores the minutes and, for a positive limit, schedules an alarm;
 * the screen then counts down, or counts up when the limit is zero. Stopping by hand, by the
 * alarm's intent or by the countdown reaching zero must end blocking exactly once, restore the
 * ringer, drop every receiver and report the totals by toast, list screen or notification. Further
 * tests pause, reopen or destroy the screen while blocking runs, and open the options menu.
 */
package br.com.jalnolin.apresentacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import br.com.jalnolin.JalnoLinService;
import br.com.jalnolin.R;
import br.com.jalnolin.TesteJalnoLin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

public class AtividadeIniciarPararTest extends TesteJalnoLin {

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }

    private ShadowAlarmManager alarmes() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private static String texto(AtividadeIniciarParar atividade, int id) {
        return ((TextView) atividade.findViewById(id)).getText().toString();
    }

    @Test
    public void iniciarSilenciaAgendaSalvaEContaOTempoRestante() {
        AtividadeIniciarParar atividade = iniciarBloqueio(10);
        // The time is read after the start, so the alarm minus this value is at most ten minutes;
        // for example, 600000 ms or less passes if it is above 540000.
        long agora = ShadowSystem.currentTimeMillis();

        assertTrue(JalnoLinService.isRodando());
        assertAbriu(JalnoLinService.class, shadowOf(app).getNextStartedService());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        // The foreground notification uses the string resource id itself as its id.
        assertEquals(R.string.notificacao_servico_ativo, shadowOf(servico).getLastForegroundNotificationId());
        long falta = alarmes().getNextScheduledAlarm().triggerAtTime - agora;
        assertTrue(falta > 9 * 60 * 1000 && falta <= 10 * 60 * 1000);
        assertEquals(10, preferencias()
                .getInt(app.getString(R.string.configuracao_chave_timeout), -1));
        assertEquals("Tempo restante", texto(atividade, R.id.tituloOpcaoParar));
        // The first tick may already have run, so either 10:00 or 09:5x is accepted.
        assertTrue(texto(atividade, R.id.dialogTempoRestante).matches("(10:00|09:5\\d)"));

        avancar(60);
        // After 60 simulated seconds the display falls in the 08:5x to 09:0x range that this
        // pattern accepts.
        assertTrue(texto(atividade, R.id.dialogTempoRestante).matches("0[89]:[05]\\d"));
        assertEquals(View.VISIBLE, atividade.findViewById(R.id.dialogParar).getVisibility());
        assertEquals(View.INVISIBLE, atividade.findViewById(R.id.dialogIniciar).getVisibility());
    }

    @Test
    public void iniciarComZeroNaoAgendaEContaOTempoCorrido() {
        AtividadeIniciarParar atividade = iniciarBloqueio(0);
        assertNull(alarmes().getNextScheduledAlarm());
        assertEquals("Tempo decorrido", texto(atividade, R.id.tituloOpcaoParar));
        avancar(66);
        assertTrue(JalnoLinService.isRodando());
        // After 66 simulated seconds the elapsed time reads 01:05, one second behind the looper
        // clock.
        assertEquals("01:05", texto(atividade, R.id.dialogTempoRestante));
    }

    @Test
    public void pararAMaoDevolveACampainhaETiraOsReceptores() {
        AtividadeIniciarParar atividade = iniciarBloqueio(0);
        avancar(1);
        clicar(atividade, R.string.titulo_botao_parar);

        assertFalse(JalnoLinService.isRodando());
        assertAbriu(JalnoLinService.class, shadowOf(app).getNextStoppedService());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        // After the stop, no receiver anywhere in the app is left registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(servico).isForegroundStopped());
        assertEquals("Não houve chamadas nem mensagens", ShadowToast.getTextOfLatestToast());
        // Two more seconds pass to show that the stop raised no second toast.
        avancar(2);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void timeoutDoAlarmeParaAbreAListaENotificaOsTotaisQueAListaApaga() {
        AtividadeIniciarParar atividade = iniciarBloqueio(1);
        receberSms();
        // The alarm's saved intent goes straight to onStartCommand, just as the fired alarm would
        // deliver it.
        Intent alarme = shadowOf(alarmes().getNextScheduledAlarm().operation).getSavedIntent();
        servico.onStartCommand(alarme, 0, 2);

        assertFalse(JalnoLinService.isRodando());
        assertTrue(shadowOf(servico).isStoppedBySelf());
        assertAbriu(AtividadeChamadasBloqueadas.class, shadowOf(atividade).getNextStartedActivity());
        ShadowNotificationManager notificacoes = shadowOf(app.getSystemService(NotificationManager.class));
        Notification nota = notificacoes.getNotification(R.string.notificacao_chamadas_bloqueadas);
        // These totals come from the single SMS; no calls rang during this test.
        assertEquals("0 chamadas e 1 mensagens", nota.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent abrir = shadowOf(nota.contentIntent).getSavedIntent();
        assertAbriu(AtividadeChamadasBloqueadas.class, abrir);
        // Opening the list from the notification clears that notification.
        Robolectric.buildActivity(AtividadeChamadasBloqueadas.class, abrir).setup();
        assertNull(notificacoes.getNotification(R.string.notificacao_chamadas_bloqueadas));
    }

    @Test
    public void contagemQueChegaAZeroParaOBloqueioUmaVezMesmoComATelaRetomada() {
        AtividadeIniciarParar atividade = iniciarBloqueio(1);
        // Pausing and resuming before the limit must not start a second countdown; the single
        // toast shows that blocking stopped only once.
        getInstrumentation().callActivityOnPause(atividade);
        getInstrumentation().callActivityOnResume(atividade);
        // At 59 seconds of a one-minute limit blocking still runs; two more seconds go past the
        // limit.
        avancar(59);
        assertTrue(JalnoLinService.isRodando());
        avancar(2);
        assertFalse(JalnoLinService.isRodando());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void telaReabertaDuranteOBloqueioRecebeOTimeout() {
        // The first screen is paused and a second one opened, so the timeout must reach the new
        // screen, which the toast proves.
        getInstrumentation().callActivityOnPause(iniciarBloqueio(1));
        abrirTelaInicial();
        servico.onStartCommand(shadowOf(alarmes().getNextScheduledAlarm().operation).getSavedIntent(), 0, 2);
        assertEquals("Não houve chamadas nem mensagens", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telaFechadaNaoParaOBloqueioSemLimiteQueAProximaInicia() {
        AtividadeIniciarParar antiga = iniciarBloqueio(10);
        // The old screen is destroyed while a ten-minute block runs. Stopping and then restarting
        // with no limit from the new screen must keep running, so nothing left over from the old
        // screen may stop the new block.
        getInstrumentation().callActivityOnPause(antiga);
        getInstrumentation().callActivityOnStop(antiga);
        getInstrumentation().callActivityOnDestroy(antiga);
        AtividadeIniciarParar nova = abrirTelaInicial();
        clicar(nova, R.string.titulo_botao_parar);
        avancar(1);
        iniciarBloqueio(nova, 0);
        avancar(2);
        assertTrue(JalnoLinService.isRodando());
    }

    @Test
    public void menuAbreNotificacoesEConfiguracoes() {
        AtividadeIniciarParar atividade = iniciarBloqueio(0);
        RoboMenu menu = new RoboMenu(atividade);
        // RoboMenu is filled without any action bar; item 0 opens the notifications list and item
        // 1 opens the settings.
        atividade.onCreateOptionsMenu(menu);

        assertEquals("Notificações", menu.getItem(0).getTitle());
        ((RoboMenuItem) menu.getItem(0)).click();
        assertAbriu(AtividadeChamadasBloqueadas.class, shadowOf(atividade).getNextStartedActivity());
        assertEquals("Configurações", menu.getItem(1).getTitle());
        ((RoboMenuItem) menu.getItem(1)).click();
        assertAbriu(AtividadeConfiguracoes.class, shadowOf(atividade).getNextStartedActivity());
    }
}
