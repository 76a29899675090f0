/*
 * Immutable value holding one blocked entry: a number string, a long timestamp and a boolean flag,
 * all fixed in the constructor and read through getters.
 */
package br.com.jalnolin.dominio;

public class ChamadaBloqueada {

    private final String numero;
    private final long timestamp;
    private final boolean mensagem;

    public ChamadaBloqueada(String numero, long timestamp, boolean mensagem) {
        this.numero = numero;
        this.timestamp = timestamp;
        this.mensagem = mensagem;
    }

    public String getNumero() {
        return numero;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isMensagem() {
        return mensagem;
    }

}
