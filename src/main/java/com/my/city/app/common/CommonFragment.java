package com.my.city.app.common;

import androidx.fragment.app.Fragment;

/**
 * The pages of a content menu; a new menu starts at its first category.
 */
public class CommonFragment extends Fragment {
    public static int selectedCategory;
    public static int selectedSubCategory;
}
