/*
 * Loads an animation XML resource into Animation objects, building a ChainedAnimationSet for each
 * "set" tag and framework alpha, scale, rotate and translate animations for the leaf tags.
 * loadAnimation opens a resource parser, and parser or I/O failures are rethrown as
 * Resources.NotFoundException carrying the hex resource id, with the parser closed on every path.
 * parseAnimation walks the XML recursively by depth. Each nested child is added to the enclosing
 * set, so the tree of tags becomes a tree of animation sets.
 */
package pk.meltatec.animation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class to instantiate animation instances
 * 
 */
public class AnimationLoader {

    /**
     * Loads an {@link Animation} object from a resource
     * 
     * @param context Application context used to access resources
     * @param id The resource id of the animation to load
     * @return The animation object reference by the specified id
     * @throws Resources.NotFoundException when the animation cannot be loaded
     */
    public static Animation loadAnimation(Context context, int id) {
        // Declared outside the try so the finally block can close it even when getAnimation itself
        // throws.
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getAnimation(id);
            return loadAnimationFromParser(context, parser);
        } catch (XmlPullParserException ex) {
            // Both parse and I/O failures become NotFoundException, for example "Can't load
            // animation resource ID #0x7f010000", with the original exception kept as the cause.
            Resources.NotFoundException rnf =
                    new Resources.NotFoundException("Can't load animation "
                            + "resource ID #0x" + Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } catch (IOException ex) {
            Resources.NotFoundException rnf =
                    new Resources.NotFoundException("Can't load animation "
                            + "resource ID #0x" + Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } finally {
            // Runs after both the return and the rethrow, so the resource parser is always
            // released.
            if (parser != null)
                parser.close();
        }
    }

    private static Animation loadAnimationFromParser(Context context,
            XmlPullParser parser) throws XmlPullParserException, IOException {
        // The AttributeSet is a live view of the parser, so each constructor below reads the
        // attributes of whichever tag the parser is on at that moment.
        return parseAnimation(context, parser, null, Xml.asAttributeSet(parser));
    }

    private static Animation parseAnimation(Context context,
            XmlPullParser parser, AnimationSet parent, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        Animation animation = null;
        // The depth where this level began. A top-level call starts at 0 and runs to END_DOCUMENT.
        // A call for a set starts at that set's depth and stops at the set's own END_TAG.
        final int depth = parser.getDepth();
        int type;
        // Child END_TAGs report a greater depth than the starting one, so they do not stop the
        // loop. Only the closing tag of this level, or the end of the document, does.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser
                .getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                if (name.equals("set")) {
                    animation = new ChainedAnimationSet(context, attrs);
                    // Recursion consumes every tag up to this set's closing tag and adds each
                    // child to the new set. The outer loop then resumes after the set.
                    parseAnimation(context, parser, (AnimationSet)animation, attrs);
                } else if (name.equals("alpha")) {
                    animation = new AlphaAnimation(context, attrs);
                } else if (name.equals("scale")) {
                    animation = new ScaleAnimation(context, attrs);
                } else if (name.equals("rotate")) {
                    animation = new RotateAnimation(context, attrs);
                } else if (name.equals("translate")) {
                    animation = new TranslateAnimation(context, attrs);
                } else {
                    // Unchecked and not caught in loadAnimation, so an unknown tag reaches the
                    // caller as a RuntimeException rather than NotFoundException.
                    throw new RuntimeException("Unknown animation name: "
                            + parser.getName());
                }
                if (parent != null)
                    parent.addAnimation(animation);
            }
        }
        // The last animation created at this level. For a root "set" holding alpha and scale, the
        // top-level call returns the set, whose two children were added during recursion.
        return animation;
    }

}
