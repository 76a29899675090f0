/*
 * Before each test it grants the permissions that the phone's broadcasts need, builds a fresh
 * service whose binder answers bindService, clears the SMS record and registers a contacts
 * provider holding one contact. After each test it stops the service once. The helpers act as the
 * user and the phone would: opening the start screen, choosing minutes and pressing start, ringing
 * a call, or receiving an SMS. Each helper ends with avancar(0), so the main looper runs whatever
 * the action posted before the test asserts anything.
 */
package br.com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.NumberPicker;

import br.com.jalnolin.apresentacao.AtividadeIniciarParar;
import br.com.jalnolin.hospedeiro.ExecutorJalnoLin;
import br.com.jalnolin.hospedeiro.ProvedorContatos;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for each test: it serves the service's binding, registers the contacts
 * stand-in, rings calls and delivers SMS as the phone would.
 */
@RunWith(ExecutorJalnoLin.class)
public abstract class TesteJalnoLin {

    /** An SMS from +31641600986, as a GSM PDU. */
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    /**
     * This is the application of the current test's Robolectric environment.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected JalnoLinService servico;

    @Before
    public void servirHospedeiro() {
        // The phone's own broadcasts come from a sender that holds these.
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE, Manifest.permission.BROADCAST_SMS);
        // The field keeps this instance for pararBloqueio and for tests that read its shadow, such
        // as foreground or stop state.
        servico = servirServico(app);
        // SmsManager's shadow outlives a test; its last SMS must not.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        Robolectric.setupContentProvider(ProvedorContatos.class, ContactsContract.AUTHORITY);
        ContentValues maria = new ContentValues();
        maria.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "Maria");
        // This row gives the phone lookup something to match: a ring from +556133334444 compares
        // equal to this number, so the caller shows as Maria.
        maria.put(ContactsContract.PhoneLookup.NUMBER, "(61) 3333-4444");
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, maria);
    }

    /** Builds the service, which Robolectric does not, and hands its binder to the screens that bind. */
    static JalnoLinService servirServico(Application app) {
        // create() runs only onCreate; onStartCommand is never called here, so the service does
        // not start blocking by itself.
        JalnoLinService servico = Robolectric.buildService(JalnoLinService.class).create().get();
        // From here on, bindService to this component name delivers this binder, so every screen
        // talks to the very instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JalnoLinService.class), servico.onBind(null));
        return servico;
    }

    @After
    public void pararBloqueio() {
        // This runs after every test, whether or not the test started blocking.
        servico.finalizarUmaVez();
    }

    /** The file the app stores its settings in, read by its real name. */
    protected SharedPreferences preferencias() {
        // The name must match the file the app writes, or every read silently returns its default
        // value.
        return app.getSharedPreferences("jalnolin.pref", Context.MODE_PRIVATE);
    }

    protected static void assertAbriu(Class<?> esperada, Intent intent) {
        // Only the class name is compared, not the action or extras; a null intent or component
        // fails with NullPointerException rather than an assertion error.
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
    }

    protected static void avancar(long segundos) {
        // Even zero seconds runs the tasks that are already due, such as a posted service
        // connection or a broadcast receiver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    protected static void clicar(Activity atividade, int texto) {
        ArrayList<View> botoes = new ArrayList<View>();
        atividade.getWindow().getDecorView().findViewsWithText(botoes, atividade.getString(texto),
                View.FIND_VIEWS_WITH_TEXT);
        // The first matching view is clicked; if the text appears nowhere, get(0) throws
        // IndexOutOfBoundsException.
        botoes.get(0).performClick();
        avancar(0);
    }

    /** Opens the start screen, with the service's binding delivered. */
    protected static AtividadeIniciarParar abrirTelaInicial() {
        // Robolectric posts the binding's connection to the looper, so avancar(0) is needed before
        // the screen can reach the service.
        AtividadeIniciarParar atividade = Robolectric.buildActivity(AtividadeIniciarParar.class).setup().get();
        avancar(0);
        return atividade;
    }

    /** Opens the start screen and starts blocking for the given minutes. */
    protected static AtividadeIniciarParar iniciarBloqueio(int minutos) {
        return iniciarBloqueio(abrirTelaInicial(), minutos);
    }

    /** Starts blocking for the given minutes from an open start screen. */
    protected static AtividadeIniciarParar iniciarBloqueio(AtividadeIniciarParar atividade, int minutos) {
        ((NumberPicker) atividade.findViewById(R.id.dialogNumberPicker)).setValue(minutos);
        // The click goes through the same button text that a user sees, so the screen's own start
        // handler runs.
        clicar(atividade, R.string.titulo_botao_iniciar);
        return atividade;
    }

    protected void tocar(String numero) {
        // The shadow's state feeds getCallState(), which ShadowTelefonia's endCall checks before
        // hanging up; the broadcast repeats the same state and number, as the phone sends both.
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, numero);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
        avancar(0);
    }

    protected void receberSms() {
        // Each byte comes from two hex digits, so the array is half the string's length; for
        // example "FF" parses to 255 and the cast turns it into -1.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        // The "pdus" extra is an Object array holding one byte array per message part, which here
        // is a single part.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu}));
        avancar(0);
    }
}
