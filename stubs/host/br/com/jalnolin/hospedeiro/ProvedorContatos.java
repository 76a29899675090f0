package br.com.jalnolin.hospedeiro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the phone's contacts provider: holds the contacts inserted into it (columns
 * PhoneLookup.DISPLAY_NAME and PhoneLookup.NUMBER) and answers PhoneLookup's filter query, whose
 * last path segment is the number, matching numbers as the phone does.
 */
public class ProvedorContatos extends ContentProvider {

    private final List<ContentValues> contatos = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues valores) {
        contatos.add(new ContentValues(valores));
        // It returns the given URI unchanged, where the real provider returns the new row's URI.
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] colunas, String selecao, String[] argumentos, String ordem) {
        MatrixCursor cursor = new MatrixCursor(colunas);
        // It ignores the selection, arguments and sort order and reads only the last segment,
        // unlike the real provider.
        String numero = uri.getLastPathSegment();
        for (ContentValues contato : contatos) {
            if (PhoneNumberUtils.compare(numero, contato.getAsString(PhoneLookup.NUMBER))) {
                Object[] linha = new Object[colunas.length];
                for (int i = 0; i < colunas.length; i++) {
                    linha[i] = contato.get(colunas[i]);
                }
                cursor.addRow(linha);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selecao, String[] argumentos) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues valores, String selecao, String[] argumentos) {
        return 0;
    }
}
