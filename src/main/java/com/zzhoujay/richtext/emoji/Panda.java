/*
 * Pairs panda emoticon drawables with the bracketed text tokens that stand for them, kept as two
 * public static arrays matched by position. The arrays hold no lookup logic of their own, so a
 * caller can relate an image and its token only through a shared index.
 */
package com.zzhoujay.richtext.emoji;

import com.zzhoujay.richtext.R;

/**
 * Holds only static data. Both arrays have 35 entries in the same order, so adding, removing or
 * reordering an entry in one array without the other would shift every later image-to-token
 * pairing.
 */
public class Panda {

    /***
     * emojicon ID
     */
    public static final Integer[] EMOJICON_IMAGE_IDS = {
            R.drawable.zhou_panda_1,
            R.drawable.zhou_panda_2,
            R.drawable.zhou_panda_3,
            R.drawable.zhou_panda_4,
            R.drawable.zhou_panda_5,
            R.drawable.zhou_panda_6,
            R.drawable.zhou_panda_7,
            R.drawable.zhou_panda_8,
            R.drawable.zhou_panda_9,
            R.drawable.zhou_panda_10,
            R.drawable.zhou_panda_11,
            R.drawable.zhou_panda_12,
            R.drawable.zhou_panda_13,
            R.drawable.zhou_panda_14,
            R.drawable.zhou_panda_15,
            R.drawable.zhou_panda_16,
            R.drawable.zhou_panda_17,
            R.drawable.zhou_panda_18,
            R.drawable.zhou_panda_19,
            R.drawable.zhou_panda_20,
            R.drawable.zhou_panda_21,
            R.drawable.zhou_panda_22,
            R.drawable.zhou_panda_23,
            R.drawable.zhou_panda_24,
            R.drawable.zhou_panda_25,
            R.drawable.zhou_panda_26,
            R.drawable.zhou_panda_27,
            R.drawable.zhou_panda_28,
            R.drawable.zhou_panda_29,
            R.drawable.zhou_panda_30,
            R.drawable.zhou_panda_31,
            R.drawable.zhou_panda_32,
            R.drawable.zhou_panda_33,
            R.drawable.zhou_panda_34,
            R.drawable.zhou_panda_35,
    };

    /**
     * Entry i is the text form of EMOJICON_IMAGE_IDS[i]. For example, index 0 holds "[panda:1]"
     * and pairs with zhou_panda_1, so the number in each token is its index plus one.
     */
    public static final String[] EMOJICON_TEXTS = {
            "[panda:1]",
            "[panda:2]",
            "[panda:3]",
            "[panda:4]",
            "[panda:5]",
            "[panda:6]",
            "[panda:7]",
            "[panda:8]",
            "[panda:9]",
            "[panda:10]",
            "[panda:11]",
            "[panda:12]",
            "[panda:13]",
            "[panda:14]",
            "[panda:15]",
            "[panda:16]",
            "[panda:17]",
            "[panda:18]",
            "[panda:19]",
            "[panda:20]",
            "[panda:21]",
            "[panda:22]",
            "[panda:23]",
            "[panda:24]",
            "[panda:25]",
            "[panda:26]",
            "[panda:27]",
            "[panda:28]",
            "[panda:29]",
            "[panda:30]",
            "[panda:31]",
            "[panda:32]",
            "[panda:33]",
            "[panda:34]",
            "[panda:35]",
    };

}
