/*
 * Silences the ringer and tries to end every ringing call while active, optionally replying once
 * by SMS to each caller. It also records rejected calls and incoming SMS senders in a static list
 * that readers get as a copy. onStartCommand starts blocking through inicializarUmaVez, which the
 * static rodando flag guards so repeated starts do nothing, and onDestroy undoes it through
 * finalizarUmaVez. A bound client gets the instance through the binder, changes the SMS settings
 * and may set a timeout. The timeout alarm restarts the service with ACTION_TIMEOUT, which
 * notifies the listener, posts a summary notification and stops the service.
 */
package br.com.jalnolin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.com.jalnolin.apresentacao.AtividadeChamadasBloqueadas;
import br.com.jalnolin.apresentacao.JalnoLinMain;
import br.com.jalnolin.dominio.ChamadaBloqueada;
import br.com.jalnolin.util.ConstantesJalnoLin;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class JalnoLinService extends Service {

	/**
	 * Extra key that carries the destination number inside the SMS-sent PendingIntent, so the
	 * result branch of chamadasReceiver knows which number the result belongs to.
	 */
	private static final String EXTRA_NUMERO_SMS_ENVIADO = "br.com.jalnolin.EXTRA_NUMERO_SMS_ENVIADO";
	/**
	 * Static so isRodando answers without an instance; getAndSet in inicializarUmaVez and
	 * finalizarUmaVez makes each run only once per start/stop cycle.
	 */
	private static final AtomicBoolean rodando = new AtomicBoolean();
	/**
	 * Static and written by both receivers while read by getUltimaListaDeChamadasBloqueadas, so
	 * every access synchronizes on the list itself; it is cleared at each new start, not at stop.
	 */
	private static final ArrayList<ChamadaBloqueada> chamadasBloqueadas = new ArrayList<ChamadaBloqueada>();
	private static final String ACTION_RESULTADO_ENVIO_SMS = "br.com.jalnolin.ACTION_RESULTADO_ENVIO_SMS";

	/**
	 * MIN_VALUE means no ringer mode has been saved yet, so finalizarUmaVez restores one only
	 * after inicializarUmaVez captured it.
	 */
	private int antigoRingerMode = Integer.MIN_VALUE;
	private AudioManager audioManager;
	/**
	 * Numbers already answered by SMS in this instance, created in onCreate; a number stays here
	 * after a successful send, so each caller gets at most one reply.
	 */
	private HashSet<String> numerosDosSmsJaEnviados;
	private TimeoutListener listener;
	/**
	 * Absolute wall-clock time in ms when the timeout fires; MIN_VALUE means none is pending, and
	 * getTempoParaTimeout then reports 0.
	 */
	private long timeoutTimestamp;
	/**
	 * MAX_VALUE while not blocking, which makes getTempoDesdeInicializacao negative and so return
	 * MIN_VALUE.
	 */
	private long timestampInicializacao;
	private AlarmManager alarmManager;

	private static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String ACTION_TIMEOUT = "br.com.jalnolin.ACTION_TIMEOUT";
	private static final String LOG_TAG = ConstantesJalnoLin.TAG;
	
	/**
	 * Obtained by reflection; if it stays null, ringing calls are neither ended, answered nor
	 * recorded.
	 */
	private ITelephony telephonyService;
	private boolean enviarSms;
	private String textoMensagemSms;
	private final IBinder binder = new JalnoLinServiceBinder();
	/**
	 * Non-null only while a timeout alarm is scheduled; both cancel paths clear it.
	 */
	private PendingIntent timeoutIntent;
	
	/**
	 * Logs and records each sender of an incoming SMS as a message entry, without changing the
	 * broadcast itself.
	 */
	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_SMS_RECEIVED.equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// One byte array per PDU, so a message split into several parts adds one entry
					// per part and raises the SMS count in the summary by that many.
					Object[] pdus = (Object[]) extras.get("pdus");
					if (pdus != null) {
						final SmsMessage[] messages = new SmsMessage[pdus.length];
						for (int i=0;i<messages.length;i++) {
							messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							Log.i(LOG_TAG, "SMS recebido de " + messages[i].getOriginatingAddress());
							synchronized(chamadasBloqueadas) {
								chamadasBloqueadas.add(new ChamadaBloqueada(messages[i]
										.getOriginatingAddress(), System.currentTimeMillis(), true));
							}
						}
					}
				}
			}
		}
	};
	
	
	// Receiver responsavel por matar a chamada e enviar o SMS
	private final BroadcastReceiver chamadasReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver serves two actions: phone state changes, and the SMS send results from
			// the else branch below.
			if (ACTION_PHONE_STATE.equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String state = extras.getString(TelephonyManager.EXTRA_STATE);
					// Only the ringing state acts; off-hook and idle broadcasts are ignored.
					if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
						// May be null for a hidden caller; the call is still ended and recorded
						// with a null number.
						final String numeroChamando = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
						Log.i(LOG_TAG, "Chamada recebida de " + numeroChamando);
						
						final ITelephony tel = telephonyService;
						if (tel != null) {
							try {
								// Bloqueia a chamada
								if(tel.endCall()) {
									Log.i(LOG_TAG, "Chamada de " + numeroChamando + " bloqueada");
								} else {
									Log.i(LOG_TAG, "Não foi possível bloquear chamada de " + numeroChamando);
								}
								
								// Caso necessario, envia SMS para o numero. A hidden caller has no
								// number to answer.
								boolean enviar;
								synchronized (this) {
									enviar = enviarSms;
								}
								if (enviar && numeroChamando != null) {
									synchronized(numerosDosSmsJaEnviados) {
										final String texto = textoMensagemSms;
										// Check and add happen under one lock, so two ringing
										// broadcasts for the same number send only one reply.
										if (!numerosDosSmsJaEnviados.contains(numeroChamando)) {
											Log.i(LOG_TAG, "Enviando mensagem para " + numeroChamando + " com texto: " + texto);
											final SmsManager manager = SmsManager.getDefault();
											// One PendingIntent per number, so each result names its own.
											PendingIntent sent = PendingIntent.getBroadcast(
												context, 
												numeroChamando.hashCode(), 
												new Intent().setAction(ACTION_RESULTADO_ENVIO_SMS)
													.putExtra(EXTRA_NUMERO_SMS_ENVIADO, numeroChamando),
												PendingIntent.FLAG_UPDATE_CURRENT);
											manager.sendTextMessage(numeroChamando, null, texto, sent, null);
											// Added before the send result is known; every failure
											// code in the result branch removes it again.
											numerosDosSmsJaEnviados.add(numeroChamando);
										}
									}
								}
								// Registra a chamada bloqueada
								synchronized (chamadasBloqueadas) {
									chamadasBloqueadas.add(new ChamadaBloqueada(numeroChamando, System.currentTimeMillis(), 
											false));
								}
							} catch (RemoteException e) {
								Log.i(LOG_TAG, "Falha ao tentar derrubar chamada de " + numeroChamando);
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Send results reach this receiver because inicializarUmaVez also registers it for
				// ACTION_RESULTADO_ENVIO_SMS.
				if (intent != null && intent.getAction().startsWith(ACTION_RESULTADO_ENVIO_SMS)) {
					final Bundle extras = intent.getExtras();
					if (extras != null) {
						// Result code set by the SMS framework when it fires the sent
						// PendingIntent.
						final int resultCode = getResultCode();
						final String numeroEnviado = extras.getString(EXTRA_NUMERO_SMS_ENVIADO);
						// Every code except RESULT_OK removes the number, so the next call from it
						// triggers another reply; RESULT_OK keeps it and suppresses repeats.
						switch (resultCode) {
							case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
								// Remove da lista de numeros onde os SMS ja foram enviados
								synchronized (numerosDosSmsJaEnviados) {
									numerosDosSmsJaEnviados.remove(numeroEnviado);
								}
								// The errorCode extra may be absent, in which case null is logged.
								Log.i(LOG_TAG, "Falha genérica ao tentar enviar SMS para " + numeroEnviado + " com código " + extras.get("errorCode"));
								break;
							case SmsManager.RESULT_ERROR_NO_SERVICE:
								// Remove da lista de numeros onde os SMS ja foram enviados
								synchronized (numerosDosSmsJaEnviados) {
									numerosDosSmsJaEnviados.remove(numeroEnviado);
								}
								Log.i(LOG_TAG, "Sem serviço para tentar enviar SMS para " + numeroEnviado);
								break;
							case SmsManager.RESULT_ERROR_NULL_PDU:
								// Remove da lista de numeros onde os SMS ja foram enviados;
								synchronized (numerosDosSmsJaEnviados) {
									numerosDosSmsJaEnviados.remove(numeroEnviado);
								}
								Log.i(LOG_TAG, "Sem dados para tentar enviar SMS para " + numeroEnviado);
								break;
							case SmsManager.RESULT_ERROR_RADIO_OFF:
								// Remove da lista de numeros onde os SMS ja foram enviados;
								synchronized (numerosDosSmsJaEnviados) {
									numerosDosSmsJaEnviados.remove(numeroEnviado);
								}
								Log.i(LOG_TAG, "Sem radio para tentar enviar SMS para " + numeroEnviado);
								break;
							case Activity.RESULT_OK:
								Log.i(LOG_TAG, "SMS enviado para " + numeroEnviado);
								break;
							default:
								// Remove da lista de numeros onde os SMS ja foram enviados;
								synchronized (numerosDosSmsJaEnviados) {
									numerosDosSmsJaEnviados.remove(numeroEnviado);
								}
								Log.i(LOG_TAG, "Erro inesperado ao tentar enviar SMS para " + numeroEnviado);
								break;
						}
					}
				}
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return this.binder;
	}
	
	// Verifica se o servico esta rodando
	public static final boolean isRodando() {
		return rodando.get();
	}
	
	// Retorna uma copia da lista de chamadas bloqueadas
	public static final List<ChamadaBloqueada> getUltimaListaDeChamadasBloqueadas() {
		synchronized (chamadasBloqueadas) {
			return new ArrayList<ChamadaBloqueada>(chamadasBloqueadas);	
		}
	}
	
	public synchronized final void setEnviarSms(boolean enviar) {
		Log.i(LOG_TAG, "Alterando envio de SMS de " + this.enviarSms + " para " + enviar);
		this.enviarSms = enviar;
	}
	
	public synchronized final void setTextoMensagemSms(String texto) {
		Log.i(LOG_TAG, "Alterando texto do SMS de " + this.textoMensagemSms + " para " + texto);
		this.textoMensagemSms = texto;
	}

	// Inicializa as variaveis
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Cria a lista de numeros onde os SMS ja foram enviados
		this.numerosDosSmsJaEnviados = new HashSet<String>();
		
		// Inicializa as variaveis necessarias para timeout
		this.timeoutTimestamp = Long.MIN_VALUE;
		this.timestampInicializacao = Long.MAX_VALUE;
		
		// Recupera as configurações do serviço
		final SharedPreferences preferencias = this.getSharedPreferences(ConstantesJalnoLin.NOME_CONFIGURACOES_COMPARTILHADAS, MODE_PRIVATE);
		synchronized (this) {
			this.enviarSms = preferencias.getBoolean(this.getString(R.string.configuracao_chave_enviar_sms), true);
			this.textoMensagemSms = preferencias.getString(this.getString(R.string.configuracao_chave_texto_sms), this.getString(R.string.configuracao_texto_padrao_sms));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int retorno = START_STICKY;
		// Ao ser reiniciado pelo sistema o intent pode ser nulo
		final String action = intent != null ? intent.getAction() : null;
		if (ACTION_TIMEOUT.equals(action)) {
			// Not sticky, so the system does not recreate the service after the stopSelf below.
			retorno = START_NOT_STICKY;
			Log.i(LOG_TAG, "Timeout para o bloqueio de chamadas");
			synchronized(this) {
				// Clears the deadline, calls the listener under the service lock, then drops it so
				// it fires only once.
				this.timeoutTimestamp = Long.MIN_VALUE;
				if (this.listener != null) {
					this.listener.onTimeoutBloqueioDeChamadas();
				}
				this.listener = null;
			}
			
			// Gera notificacao com as chamadas bloquadas
			geraNotificacaoSeNecessario();

			// Finaliza o servico
			this.stopSelf();
		} else {
			Log.i(LOG_TAG, "Iniciando bloqueio das chamadas via startCommand");
			inicializarUmaVez();
		}
		return retorno;
	}

	/**
	 * Counts entries by kind, e.g. three ended calls and two SMS entries give
	 * notificarChamadasBloqueadas(3, 2); an empty list posts nothing.
	 */
	private void geraNotificacaoSeNecessario() {
		final List<ChamadaBloqueada> chamadas = getUltimaListaDeChamadasBloqueadas();
		if(chamadas.size() > 0) {
			int totalChamadas = 0;
			int totalSms = 0;
			for (ChamadaBloqueada chamada : chamadas) {
				if (chamada.isMensagem()) {
					totalSms++;
				} else {
					totalChamadas++;
				}
			}
			notificarChamadasBloqueadas(totalChamadas, totalSms);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "Destruindo serviço de bloqueio das chamadas");
		finalizarUmaVez();
	}
	
	public void inicializarUmaVez() {
		// getAndSet returns the previous value, so only the first call after a stop proceeds.
		if (!rodando.getAndSet(true)) {
			synchronized (chamadasBloqueadas) {
				chamadasBloqueadas.clear();
			}
			this.timestampInicializacao = System.currentTimeMillis();
			
			audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
			// Saved before silencing so finalizarUmaVez can put the ringer back.
			antigoRingerMode = audioManager.getRingerMode();
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			
			tentaInicializarTelephonyService();
			
			IntentFilter receiverFilter = new IntentFilter();
			receiverFilter.addAction(ACTION_PHONE_STATE);
			// The permission argument restricts delivery to broadcasters holding
			// MODIFY_PHONE_STATE.
			this.registerReceiver(chamadasReceiver, receiverFilter, android.Manifest.permission.MODIFY_PHONE_STATE, null);
			this.registerReceiver(chamadasReceiver, new IntentFilter(ACTION_RESULTADO_ENVIO_SMS));
			registerReceiver(smsReceiver, new IntentFilter(ACTION_SMS_RECEIVED), android.Manifest.permission.BROADCAST_SMS, null);
			
			final Notification note = new Notification(R.drawable.icon, this.getString(R.string.notificacao_servico_ativo), 
					System.currentTimeMillis());
			note.defaults |= Notification.DEFAULT_SOUND;
			note.setLatestEventInfo(this, this.getString(R.string.notificacao_servico_ativo), this.getString(R.string.notificacao_servico_ativo_detalhe), 
					PendingIntent.getActivity(this, 0, new Intent(this, JalnoLinMain.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(Intent.ACTION_VIEW), PendingIntent.FLAG_UPDATE_CURRENT));
			// Runs the service in the foreground with the "active" notification, whose id is that
			// string's resource id.
			startForeground(R.string.notificacao_servico_ativo, note);
			// Fetched last, and configurarTimeout uses it, so configurarTimeout needs
			// inicializarUmaVez to have run first.
			this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Log.i(LOG_TAG, "Bloqueando chamadas...");
		}
	}
	
	
	public void finalizarUmaVez() {
		// Only the first call after a start tears down, so the receivers are unregistered once per
		// registration cycle.
		if (rodando.getAndSet(false)) {
			synchronized (this) {
				if (this.timeoutIntent != null) {
					this.alarmManager.cancel(this.timeoutIntent);
					this.timeoutIntent.cancel();
					this.timeoutIntent = null;
				}
			}
			this.timestampInicializacao = Long.MAX_VALUE;
			
			if (this.antigoRingerMode > Integer.MIN_VALUE) {
				audioManager.setRingerMode(this.antigoRingerMode);
			}
			// Removes both registrations of chamadasReceiver, for phone state and for send
			// results.
			unregisterReceiver(chamadasReceiver);
			unregisterReceiver(smsReceiver);
			stopForeground(true);
			Log.i(LOG_TAG, "Não bloqueando mais chamadas...");
		}
	}
	
	public synchronized void configurarTimeout(long timeout, TimeoutListener listener) {
		// A positive timeout schedules a wake-up alarm at now plus timeout, e.g. 60000 at time T
		// fires at T + 60000. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier timeout
		// intent. Zero or less cancels the alarm and leaves the listener in place.
		if (timeout > 0) {
			this.timeoutTimestamp = System.currentTimeMillis() + timeout;
			this.timeoutIntent = PendingIntent.getService(this, 0, new Intent(this, this.getClass())
					.setAction(ACTION_TIMEOUT), PendingIntent.FLAG_CANCEL_CURRENT);
			this.alarmManager.set(AlarmManager.RTC_WAKEUP, this.timeoutTimestamp, timeoutIntent);
			this.listener = listener;
		} else {
			this.timeoutTimestamp = Long.MIN_VALUE;
			if (this.timeoutIntent != null) {
				this.alarmManager.cancel(this.timeoutIntent);
				this.timeoutIntent.cancel();
				this.timeoutIntent = null;
			}
		}
	}
	
	public synchronized void atualizarListener(TimeoutListener listener) {
		this.listener = listener;
	}
	
	public synchronized long getTempoParaTimeout() {
		// With a deadline of 100000 and now at 40000 this returns 60000; a passed deadline or no
		// timeout returns 0.
		long retorno = 0;
		if (this.timeoutTimestamp < 0) {
			retorno = 0;
		} else {
			retorno = this.timeoutTimestamp - System.currentTimeMillis();
			if (retorno < 0) {
				retorno = 0;
			}
		}
		return retorno;
	}
	
	public synchronized long getTempoDesdeInicializacao() {
		// Before inicializarUmaVez or after finalizarUmaVez the start time is MAX_VALUE, so the
		// difference is negative and MIN_VALUE is returned.
		long retorno = System.currentTimeMillis() - this.timestampInicializacao;
		if (retorno < 0) {
			retorno = Long.MIN_VALUE;
		}
		return retorno;
	}
	
	private void notificarChamadasBloqueadas(int totalChamadas, int totalMensagens) {
		// The detail string is formatted with the call count as the first argument and the message
		// count as the second; a fixed notification id makes a newer summary replace the older
		// one.
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification note = new Notification(R.drawable.icon, this.getString(R.string.notificacao_chamadas_bloqueadas), 
				System.currentTimeMillis());
		note.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		note.setLatestEventInfo(this, this.getString(R.string.notificacao_chamadas_bloqueadas), 
				MessageFormat.format(this.getString(R.string.notificacao_chamadas_bloqueadas_detalhe), totalChamadas, totalMensagens), 
				PendingIntent.getActivity(this, 0, new Intent(this, AtividadeChamadasBloqueadas.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(Intent.ACTION_VIEW), PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(R.string.notificacao_chamadas_bloqueadas, note);
	}

	private void tentaInicializarTelephonyService() {
		// Calls the non-public getITelephony of the TelephonyManager's runtime class by
		// reflection; any exception leaves the field null, and later starts retry only while it is
		// null.
		if (this.telephonyService == null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			try {
				Class<?> classeTelephony = Class.forName(tm.getClass().getName());
				Method metodoGetITelephony = classeTelephony.getDeclaredMethod("getITelephony");
				metodoGetITelephony.setAccessible(true);
				telephonyService = (ITelephony) metodoGetITelephony.invoke(tm);
				Log.i(LOG_TAG, "A inicialização do telephonyService foi realizada com sucesso");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives bound clients direct access to the running instance for the setters and timeout
	 * methods.
	 */
	public class JalnoLinServiceBinder extends Binder {
		public JalnoLinService getServiceInstance() {
			return JalnoLinService.this;
		}
	}
}
