// Host stand-in: Android parcels a started service's Intent at startService, so a sender that changes the Intent
// afterwards does not change what the service gets. Robolectric keeps the sender's own object; this shadow hands it
// a copy instead. src/test/resources/robolectric.properties registers it for the start and the tests.
package host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowSentIntentCopy extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
