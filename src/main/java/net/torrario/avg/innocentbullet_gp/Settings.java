package net.torrario.avg.innocentbullet_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The game's settings, read from R.xml.xml_setting.
 */
class Settings {
	boolean TwitterUse;
	String helpURL;

	Settings(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.xml_setting);
		try {
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("TwitterUse")) {
						TwitterUse = Boolean.parseBoolean(parser.nextText());
					} else if (parser.getName().equals("helpURL")) {
						helpURL = parser.nextText();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
