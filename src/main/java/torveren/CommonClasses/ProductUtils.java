/*
 * Maps each product id to drawable resource ids for a thumbnail and a large image, taken by index
 * from three parallel resource arrays. The two lookups each rebuild the full map through
 * getHashMap and then read one inner entry.
 */
package torveren.CommonClasses;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.HashMap;

import org.elrilin.torveren.R;

/**
 * Product utility for getting the details of the products.
 */
public class ProductUtils {


    public static final String THUMB = "thumb";
    public static final String LARGE = "large";

    /**
     * Returns an empty description for any add-on product.
     */
    public static String getAddOnProductDescription(String productID, Context context) {
        productID.equals("13");
        return "";
    }


    /**
     * ProductID must appear in the product_id array; otherwise the outer get returns null and the
     * call throws NullPointerException, as does getProductLargeCode.
     */
    public static int getProductThumbCode(String ProductID, Context context) {
        return getHashMap(context).get(ProductID).get(THUMB);
    }


    /**
     * Returns Large code of the product
     */
    public static int getProductLargeCode(String ProductID, Context context) {
        return getHashMap(context).get(ProductID).get(LARGE);

    }

    /**
     * Index i of product_id pairs with index i of both image arrays; an entry with no resource
     * gives 0, and a repeated id keeps only its last pair.
     */
    public static HashMap<String, HashMap<String, Integer>> getHashMap(Context context) {
        TypedArray arrayLarge = context.getResources().obtainTypedArray(
                R.array.product_images_large);
        TypedArray arrayThumb = context.getResources().obtainTypedArray(R.array.product_images_thumb);
        String productId[] = context.getResources().getStringArray(R.array.product_id);
        HashMap<String, HashMap<String, Integer>> hashMap = new HashMap<>();
        int position = 0;
        for (String s : productId) {
            HashMap<String, Integer> subHashMap = new HashMap<>();
            subHashMap.put(THUMB, arrayThumb.getResourceId(position, 0));
            subHashMap.put(LARGE, arrayLarge.getResourceId(position, 0));

            hashMap.put(s, subHashMap);
            position++;
        }
        arrayThumb.recycle();
        arrayLarge.recycle();
        return hashMap;
    }
}
