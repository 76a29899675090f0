/*
 * Binds to JalnoLinService in onCreate and keeps the binder in a field that is read and written
 * under the activity's lock. The two preference listeners reach the service through
 * getServicoJalnoLin and accept a new value only when the service could be reached. If the binder
 * has not arrived, getServicoJalnoLin asks for another bind and returns null, so that change is
 * rejected and the stored preference keeps its old value. onDestroy releases the binding.
 */
package br.com.jalnolin.apresentacao;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import br.com.jalnolin.JalnoLinService;
import br.com.jalnolin.R;
import br.com.jalnolin.util.ConstantesJalnoLin;

/**
 * Settings screen backed by "jalnolin.pref". Changes to SMS sending and to the SMS text are
 * also pushed to the service through a binding.
 */
public class AtividadeConfiguracoes extends PreferenceActivity {
    /**
     * Set and cleared by the connection callbacks and read by getServicoJalnoLin, all while
     * holding the activity's lock.
     */
    private JalnoLinService.JalnoLinServiceBinder jalnoLin;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (AtividadeConfiguracoes.this) {
                // Clearing the binder makes the next lookup request a new bind rather than use a
                // dead binder.
                jalnoLin = null;    
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (AtividadeConfiguracoes.this) {
                jalnoLin = (JalnoLinService.JalnoLinServiceBinder) service;    
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Binding completes asynchronously, so the binder can still be null when the user changes
        // the first setting.
        bindService(new Intent(this, JalnoLinService.class), serviceConnection, BIND_AUTO_CREATE);
        // The file name must be set before addPreferencesFromResource so that the XML preferences
        // read and write that shared file.
        getPreferenceManager().setSharedPreferencesName(ConstantesJalnoLin.NOME_CONFIGURACOES_COMPARTILHADAS);
        addPreferencesFromResource(R.xml.configuracoes);

        CheckBoxPreference enviarSms = (CheckBoxPreference) findPreference(getString(R.string.configuracao_chave_enviar_sms));
        enviarSms.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object novoValor) {
                // The instanceof check already rejects null, so only a Boolean value passes.
                if (novoValor != null && novoValor instanceof Boolean) {
                    JalnoLinService servico = getServicoJalnoLin();
                    if (servico != null) {
                        servico.setEnviarSms((Boolean) novoValor);
                        // Returning true lets the CheckBoxPreference store the new value; false
                        // leaves the box and the file unchanged.
                        return true;
                    } else {
                        Log.i(ConstantesJalnoLin.TAG, "Não foi possível atualizar configuração de envio de SMS");
                    }
                }

                return false;
            }
        });

        EditTextPreference textoSms = (EditTextPreference) findPreference(getString(R.string.configuracao_chave_texto_sms));
        textoSms.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object novoValor) {
                // Same rule for the SMS text: only a String that reaches the service is accepted
                // and saved.
                if (novoValor != null && novoValor instanceof String) {
                    JalnoLinService servico = getServicoJalnoLin();
                    if (servico != null) {
                        servico.setTextoMensagemSms((String) novoValor);
                        return true;
                    } else {
                        Log.i(ConstantesJalnoLin.TAG, "Não foi possível atualizar texto da mensagem SMS");
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding requested in onCreate.
        unbindService(serviceConnection);
    }

    /**
     * Returns the bound service, or null after asking for a new bind when no binder is held.
     */
    private JalnoLinService getServicoJalnoLin() {
        synchronized (AtividadeConfiguracoes.this) {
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
}
