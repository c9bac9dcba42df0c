// Host stand-in: a device equalizer. Robolectric's own Equalizer has five bands of level range 0..0 and no presets;
// this one gives the five bands a range of -15..15 dB, centre frequencies and three presets that set the band levels,
// as a device's effect does. src/test/resources/robolectric.properties registers it for the start and the tests.
package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowPresetEqualizer extends ShadowEqualizer {
    // parameter ids of the equalizer effect
    private static final int LEVEL_RANGE = 1, BAND_LEVEL = 2, CENTER_FREQ = 3, CURRENT_PRESET = 6,
            NUM_PRESETS = 7, PRESET_NAME = 8;
    private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    public static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    public static final short[][] PRESET_LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 300, 500},
            {400, 200, -200, 200, 500}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer in = parameter.duplicate().order(ByteOrder.nativeOrder());
        int id = in.getInt(0);
        int index = in.limit() >= 8 ? in.getInt(4) : 0;
        ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
        if (id == LEVEL_RANGE) {
            out.putShort((short) -1500).putShort((short) 1500);
        } else if (id == BAND_LEVEL) {
            out.putShort((short) 0); // a band never set is flat
        } else if (id == CENTER_FREQ) {
            out.putInt(CENTER_MILLIHERTZ[index]);
        } else if (id == NUM_PRESETS) {
            out.putShort((short) PRESETS.length);
        } else if (id == PRESET_NAME) {
            out.put(PRESETS[index].getBytes());
            out.position(32);
        } else {
            return super.getDefaultParameter(parameter);
        }
        out.flip();
        return Optional.of(out);
    }

    /** Choosing a preset sets every band to that preset's level. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer in = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (in.getInt(0) == CURRENT_PRESET) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; band < CENTER_MILLIHERTZ.length; band++) {
                byte[] p = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(BAND_LEVEL).putInt(band).array();
                byte[] v = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(PRESET_LEVELS[preset][band]).array();
                super.native_setParameter(8, p, 2, v);
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}
