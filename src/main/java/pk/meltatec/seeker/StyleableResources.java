package pk.meltatec.seeker;

import com.mihnati.seeker.R;

/**
 * The attribute sets that the app's custom views read from their layouts.
 */
public final class StyleableResources {

    public static final class Styleable {
        /** ScrimInsetsFrameLayout: its scrim drawable (insetForeground). */
        public static final int[] ScrimInsetsViewCustom = R.styleable.ScrimInsetsViewCustom;
    }
}
