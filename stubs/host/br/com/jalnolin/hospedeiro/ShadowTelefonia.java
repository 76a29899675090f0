package br.com.jalnolin.hospedeiro;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Host stand-in for the device's telephony service behind TelephonyManager.getITelephony(): its
 * endCall() ends the ringing call, putting the call state back to idle.
 */
@Implements(TelephonyManager.class)
public class ShadowTelefonia extends ShadowTelephonyManager {

    private static final ITelephony TELEFONIA = new ITelephony() {
        @Override
        public boolean endCall() {
            ShadowTelefonia telefonia = Shadow.extract(
                    RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
            if (telefonia.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                return false;
            }
            telefonia.setCallState(TelephonyManager.CALL_STATE_IDLE);
            return true;
        }
    };

    @Implementation
    protected static ITelephony getITelephony() {
        // It always returns this one in-process object, whose endCall only changes the shadow's
        // call state.
        return TELEFONIA;
    }
}
