package net.torrario.avg.innocentbullet_gp;

class FilePath {
	/**
	 * "a/b.c.png" gives "b.c"; a string without a slash is used whole.
	 */
	public static String getName( String str ) {
		int last = str.lastIndexOf('/');
		int ext = str.lastIndexOf('.');
		if( last == -1 ) {
			last = 0;
		} else {
			last++;
		}
		// A dot that only occurs in a directory name is not an extension
		if( ext == -1 || ext < last ) {
			ext = str.length();
		}
		return str.substring( last, ext );
	}
	/**
	 * "a/b.png" gives "b.png".
	 */
	public static String getNameExt( String str ) {
		int last = str.lastIndexOf('/');
		if( last == -1 ) {
			last = 0;
		} else {
			last++;
		}
		return str.substring( last );
	}
}
