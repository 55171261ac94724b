/*
 * Orders shop objects by title. Empty titles always sort before non-empty ones, and other titles
 * are upper-cased and compared with the default locale's Collator.
 */
package nl.evvora.actiecode.comparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import nl.evvora.actiecode.bo.BaseShopBO;
import nl.evvora.actiecode.bo.IBOObject;

public class OrderShopAZComparator implements Comparator<IBOObject> {


    @Override
    public int compare(IBOObject object1, IBOObject object2) {
        BaseShopBO obj1 = (BaseShopBO) object1;
        BaseShopBO obj2 = (BaseShopBO) object2;
        
        // Empty titles are settled here before collation. For example, "" against "Bol" gives -1
        // and two empty titles give 0. Both objects must be BaseShopBO, or the casts above throw.
        if(obj1.getTitle().equals("") && !obj2.getTitle().equals(""))
        {
        	return -1;
        }
        else if(!obj1.getTitle().equals("") && obj2.getTitle().equals(""))
        {
        	return 1;
        }
        else if(obj1.getTitle().equals("") && obj2.getTitle().equals(""))
        {
        	return 0;
        }
        
        Collator c = Collator.getInstance(Locale.getDefault());
        return c.compare(obj1.getTitle().toUpperCase(),  obj2.getTitle().toUpperCase());
    }
}
