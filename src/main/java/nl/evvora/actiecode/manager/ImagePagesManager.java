/*
 * Holds one shared map from name to ImagePagerFragment: putFragment registers a fragment, a later
 * getFragment with that name returns it, and a repeated name replaces the earlier fragment.
 */
package nl.evvora.actiecode.manager;

import java.util.HashMap;
import java.util.Map;

import nl.evvora.actiecode.fragment.ImagePagerFragment;

public class ImagePagesManager {
	
	private static ImagePagesManager instance;
	private Map<String,ImagePagerFragment> pages = new HashMap<String, ImagePagerFragment>();

	private ImagePagesManager(){
		
	}
	
	public static synchronized ImagePagesManager getInstance(){
		if(instance == null){
			instance = new ImagePagesManager();
		}
		return instance;
	}
	
	public void putFragment(String name,ImagePagerFragment fragment){
		pages.put(name, fragment);
	}
	
	public ImagePagerFragment getFragment(String name){
		System.out.println("========ImagePagerFragment======"+name+"   "+pages+"  "+pages.get(name));
		return pages.get(name);
	}
	
	/**
	 * Swaps in an empty map, so lookups return null until fragments are registered again.
	 */
	public void destroy(){
		pages = new HashMap<String, ImagePagerFragment>();
	}
}
