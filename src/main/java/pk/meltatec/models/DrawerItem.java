/*
 * Mutable holder for one drawer row's id, text, icon, badge count and selection flag; the fields
 * are public, so callers may set them directly or through update.
 */
package pk.meltatec.models;

import android.graphics.drawable.Drawable;

/**
 * A single entry of the navigation drawer.
 */
public class DrawerItem
{
    /************************ Public Fields ********************************/
    public int id 				= 0;
    public String title 		= "";
    public Drawable icon 		= null;
    public String subtitle 		= "";
    public int badgeCount 		= 0;
    public boolean selected 	= false;

    /************************ Public Methods ********************************/
    public void update ( int _id, String _title , String _subTitle, Drawable _icon )
    {
        id 		 = _id;
        title 	 = _title;
        icon 	 = _icon;
        subtitle = _subTitle;
    }

    public int getId ()
    {
        return id;
    }

    public String getTitle ()
    {
        return title;
    }

    public Drawable getIcon ()
    {
        return icon;
    }
}
