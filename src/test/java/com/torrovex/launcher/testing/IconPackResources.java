/*
 * Fake resources of an icon pack, built on this app's assets and display settings, that answer
 * only the calls an icon-pack reader makes. The appfilter XML comes from a string given to the
 * constructor. Drawables are solid-colour squares added one by one through the chainable drawable
 * method. getIdentifier hands out made-up ids, and getXml and getDrawable take those same ids
 * back, so the three must stay in step.
 */
package com.torrovex.launcher.testing;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The resources of an installed third-party icon pack: an xml/appfilter and solid-colour drawables.
 */
public class IconPackResources extends Resources {
    /**
     * Text of the pack's appfilter XML. Every call to getXml parses it again from the start.
     */
    private final String mAppfilter;
    /**
     * Drawable names and their colours, kept in the same order; a drawable's position in these
     * lists decides its id.
     */
    private final List<String> mNames = new ArrayList<>();
    private final List<Integer> mColors = new ArrayList<>();

    public IconPackResources(String appfilter) {
        super(RuntimeEnvironment.getApplication().getAssets(),
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics(),
                RuntimeEnvironment.getApplication().getResources().getConfiguration());
        mAppfilter = appfilter;
    }

    public IconPackResources drawable(String name, int color) {
        mNames.add(name);
        mColors.add(color);
        return this;
    }

    /**
     * Id 1 is the appfilter XML, id 0 means not found, and a drawable's id is its list index plus
     * 2. For example, the first drawable added gets id 2. Only the xml type is checked; any other
     * type is looked up among the drawable names.
     */
    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        if ("xml".equals(defType)) {
            return "appfilter".equals(name) ? 1 : 0;
        }
        int index = mNames.indexOf(name);
        return index < 0 ? 0 : index + 2;
    }

    @Override
    public XmlResourceParser getXml(int id) {
        // Any id gets a new parser over the appfilter text, so each reader starts at the beginning
        // of the document.
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(mAppfilter));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The proxy passes each call on to the XmlPullParser method with the same name and
        // parameter types. close does nothing and returns null.
        return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> method.getName().equals("close")
                        ? null : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
    }

    @Override
    public Drawable getDrawable(int id) {
        // A 96px square in the drawable's colour, where id 2 maps to the first colour. An id that
        // getIdentifier never returned has no colour.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(mColors.get(id - 2));
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) {
        // Every density gets the same square.
        return getDrawable(id);
    }
}
