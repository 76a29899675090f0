/*
 * Public static final constants shared across the program: a preferences file name, a log tag and
 * three numeric values.
 */
package br.com.jalnolin.util;

public class ConstantesJalnoLin {

    public static final String NOME_CONFIGURACOES_COMPARTILHADAS =
            "jalnolin.pref";

    public static final String TAG = "JalnoLin";

    public static final int TIMEOUT_PARADA_INICIAL = 30;

    public static final long TEMPO_ANIMACAO_INICIAR_PARAR = 400;

    public static final long TEMPO_MAXIMO_ESPERA_HOME = 5000;
}
