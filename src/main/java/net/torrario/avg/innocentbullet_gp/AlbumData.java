/*
 * Reads listcg.txt through the tstorage of the Context, which must be an Avg, and keeps each
 * non-empty line as a comma-split row: the thumbnail name first, then file names. The methods map
 * a row and a position in that row to a global index that counts file names across rows in order.
 */
package net.torrario.avg.innocentbullet_gp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class AlbumData extends TData {
	private Context context;
	private List<String[]> albumList;
	AlbumData (Context c) {
		context = c;
		albumList = new ArrayList<String[]>();
		List<String> tData = ((Avg)context).tstorage.loadText("listcg.txt");
		for(int i = 0; i < tData.size(); i++) {
			String line = tData.get(i);
			if(line.length() > 0) {
				albumList.add(line.split(","));
			}
		}
	}
	/**
	 * Adds up the file names of the rows before itemcount. Example: rows holding 3 and 2 files
	 * give getAlbumGlobalIndex(2, 1) = 3 + 2 + 1 = 6.
	 */
	public int getAlbumGlobalIndex( int itemcount, int index ){
		int count = 0;
		for(int i = 0; i < itemcount; i++){
			count += albumList.get(i).length - 1;
		}
		return count + index;
	}
	/**
	 * Returns the global index of the first match, or -1; the search starts at column 1, so
	 * thumbnails never match.
	 */
	public int getAlbumGlobalIndex( String name ){
		int index = 0;
		for(int i = 0; i < albumList.size(); i++){
			for(int j = 1; j < albumList.get(i).length; j++){
				if(albumList.get(i)[j].equals(name)){
					return index;
				}
				index++;
			}
		}
		return -1;
	}
	public int getAlbumItemCount() {
		return albumList.size();
	}
	public int getAlbumItemIndex( int itemcount ){
		return albumList.get(itemcount).length - 1;
	}
	public String getAlbumFileName( int itemcount, int index ){
		if( itemcount < albumList.size() && index + 1 < albumList.get(itemcount).length )
			return albumList.get(itemcount)[index + 1];
		else return null;
	}
	public String getThumFileName( int itemcount ){
		if( itemcount < albumList.size() )
			return albumList.get(itemcount)[0];
		else return null;
	}
}
