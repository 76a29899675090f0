/*
 * Holds one caller's name and number, fixed when built, and two counters that start at zero and
 * only grow, by one per blocked call or per blocked message; nothing in it resets or lowers them.
 */
package br.com.jalnolin.dominio;

/**
 * One caller in the blocked list, with its totals of blocked calls and messages.
 */
public class ContatoChamada {

    private final String nome;
    private final String numero;
    private int totalChamadas;
    private int totalMensagens;

    public ContatoChamada(String nome, String numero) {
        this.nome = nome;
        this.numero = numero;
    }

    public String getNome() {
        return nome;
    }

    public String getNumero() {
        return numero;
    }

    public int getTotalChamadas() {
        return totalChamadas;
    }

    public int getTotalMensagens() {
        return totalMensagens;
    }

    public void incrementaChamadas() {
        totalChamadas++;
    }

    public void incrementaMensagens() {
        totalMensagens++;
    }

}
