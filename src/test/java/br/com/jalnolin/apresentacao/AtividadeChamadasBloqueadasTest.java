/*
 * The test blocks two rings from one number written in two ways, one ring with a hidden number and
 * one SMS, then stops blocking. It opens the list screen with the intent that the stop fired and
 * reads each row's four text views into a map keyed by the number column.
 */
package br.com.jalnolin.apresentacao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.com.jalnolin.R;
import br.com.jalnolin.TesteJalnoLin;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AtividadeChamadasBloqueadasTest extends TesteJalnoLin {

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @Test
    public void pararComChamadasAbreAListaComUmaLinhaPorNumeroNomeETotais() {
        AtividadeIniciarParar atividade = iniciarBloqueio(0);
        tocar("+556133334444");
        tocar("6133334444");
        tocar(null);
        receberSms();
        avancar(1);
        clicar(atividade, R.string.titulo_botao_parar);
        Intent abrir = shadowOf(app).getNextStartedActivity();
        assertAbriu(AtividadeChamadasBloqueadas.class, abrir);

        AtividadeChamadasBloqueadas lista =
                Robolectric.buildActivity(AtividadeChamadasBloqueadas.class, abrir).setup().get();
        ListAdapter adaptador = lista.getListView().getAdapter();
        // There are three rows: both spellings of Maria's number merge into one, while the hidden
        // ring and the SMS sender each get their own.
        assertEquals(3, adaptador.getCount());
        Map<String, String> linhas = new HashMap<String, String>();
        for (int i = 0; i < adaptador.getCount(); i++) {
            View linha = adaptador.getView(i, null, lista.getListView());
            // Each map value joins the name, the call total and the message total with spaces, so
            // a single assertion checks a whole row.
            linhas.put(texto(linha, R.id.itemNumeroContato), texto(linha, R.id.itemNomeContato) + " "
                    + texto(linha, R.id.itemChamadasContato) + " " + texto(linha, R.id.itemMensagensContato));
        }
        // The keys are the number column as it is displayed, which for these inputs is not the
        // full international form that arrived.
        assertEquals("Maria (2) (0)", linhas.get("6133334444"));
        assertEquals("Contato desconhecido (0) (1)", linhas.get("1641600986"));
        // The hidden ring's row has an empty number and the unknown-contact name, with one call
        // and no messages.
        assertEquals("Contato desconhecido (1) (0)", linhas.get(""));
    }
}
