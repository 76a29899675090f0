/*
 * Shows the calls and messages blocked in the service's last list, grouped by caller. onCreate
 * builds a list adapter over ContatoChamada rows made by getContatosChamada. That method merges
 * ChamadaBloqueada entries whose numbers match after normalization, and looks up a contact name
 * only when a number is seen for the first time. onResume clears the blocked-calls notification
 * each time the screen comes to the front.
 */
package br.com.jalnolin.apresentacao;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.jalnolin.JalnoLinService;
import br.com.jalnolin.R;
import br.com.jalnolin.dominio.ChamadaBloqueada;
import br.com.jalnolin.dominio.ContatoChamada;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Classe que mostra a lista de chamadas bloqueadas em um intervalo de tempo.
 */
public class AtividadeChamadasBloqueadas extends ListActivity {
    /**
     * Atualiza a lista de chamadas bloqueadas.
     *
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, as on the app's other screens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lista_chamadas);

        // The rows are computed once, in onCreate, so calls blocked after the screen opens appear
        // only when the activity is created again.
        ArrayAdapter<ContatoChamada> listaChamadasBloqueadas = new ArrayAdapter<ContatoChamada>(this,
                R.layout.item_chamada_bloqueada,
                getContatosChamada()) {
            // The inflater is taken once per adapter from the activity context and reused for
            // every new row.
            private final LayoutInflater inflater = LayoutInflater.from(AtividadeChamadasBloqueadas.this);
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // The list passes a recycled row in convertView when it has one, and a layout is
                // inflated only when there is none.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_chamada_bloqueada, null);
                } else {
                    view = convertView;
                }

                // All four TextViews are looked up on every call, because a recycled row must have
                // every field overwritten.
                TextView nomeContato = (TextView) view.findViewById(R.id.itemNomeContato);
                TextView numeroContato = (TextView) view.findViewById(R.id.itemNumeroContato);
                TextView chamadasContato = (TextView) view.findViewById(R.id.itemChamadasContato);
                TextView smsContato = (TextView) view.findViewById(R.id.itemMensagensContato);

                ContatoChamada contato = getItem(position);
                nomeContato.setText(contato.getNome());
                numeroContato.setText(contato.getNumero());
                // Counts are shown in parentheses; a contact with 3 blocked calls shows "(3)".
                chamadasContato.setText("(" + contato.getTotalChamadas() + ")");
                smsContato.setText("(" + contato.getTotalMensagens() + ")");

                return view;
            }
        };
        setListAdapter(listaChamadasBloqueadas);
    }

    /**
     * Apaga a notificação de chamadas bloqueadas.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The resource id of the string is used as the notification id, so only a notification
        // posted under that same id is removed.
        notificationManager.cancel(R.string.notificacao_chamadas_bloqueadas);
    }

    /**
     * Builds one ContatoChamada per normalized number. The result follows HashMap iteration order,
     * so it is neither chronological nor sorted.
     */
    private ArrayList<ContatoChamada> getContatosChamada() {
        HashMap<String, ContatoChamada> mapaContatos = new HashMap<String, ContatoChamada>();

        List<ChamadaBloqueada> chamadas = JalnoLinService.getUltimaListaDeChamadasBloqueadas();
        for (ChamadaBloqueada chamada : chamadas) {
            String numeroNormalizado = normalizaNumeroChamada(chamada.getNumero());
            ContatoChamada contato = mapaContatos.get(numeroNormalizado);
            if (contato == null) {
                // The name is resolved from the raw number of the first entry seen for a key,
                // while the stored number is the normalized one.
                contato = new ContatoChamada(resolveNomeContato(chamada.getNumero()), numeroNormalizado);
                mapaContatos.put(numeroNormalizado, contato);
            }
            // Each entry adds to exactly one counter; two calls and one SMS from a number give one
            // row showing "(2)" and "(1)".
            if (chamada.isMensagem()) {
                contato.incrementaMensagens();
            } else {
                contato.incrementaChamadas();
            }
        }

        // The map's values are copied into a new list for the adapter.
        return new ArrayList<ContatoChamada>(mapaContatos.values());
    }

    private String resolveNomeContato(String numero) {
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
        // The number is URL-encoded into the PhoneLookup filter URI, which matches it against the
        // saved phone numbers.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numero));

        Cursor c = getContentResolver().query(contactUri, projection, null, null, null);

        try {
            // The display name of the first matching contact is used, or the unknown-contact
            // string when there is no match.
            return c.moveToFirst() ?
                    c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)) :
                    getString(R.string.contato_desconhecido);
        } finally {
            // The cursor is closed in finally, so it is released even when reading the name
            // throws.
            c.close();
        }
    }

    /**
     * Keeps only the last 10 characters, so one number written with and without a prefix becomes
     * one key. Example: a 14-character number becomes its final 10 characters. Numbers of 10
     * characters or fewer, and a hidden caller's null number, are returned unchanged.
     */
    private String normalizaNumeroChamada(String numero) {
        return numero != null && numero.length() > 10 ? numero.substring(numero.length() - 10) : numero;
    }
}
