// Host stand-in: a device's bass boost and virtualizer. Robolectric's AudioEffect answers no parameter that was never
// set, so reading a new effect's strength fails; a device's effect starts at strength 0 and supports setting it.
// src/test/resources/robolectric.properties registers it for the start and the tests.
package host;

import android.media.audiofx.AudioEffect;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(AudioEffect.class)
public class ShadowStrengthEffect extends ShadowAudioEffect {
    // parameter ids shared by BassBoost and Virtualizer
    private static final int STRENGTH_SUPPORTED = 0, STRENGTH = 1;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        int id = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
        if (id == STRENGTH_SUPPORTED) {
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 1));
        }
        if (id == STRENGTH) {
            return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 0));
        }
        return super.getDefaultParameter(parameter);
    }
}
