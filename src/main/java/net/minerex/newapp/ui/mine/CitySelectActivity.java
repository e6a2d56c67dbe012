/*
 * Hosts the city picker fragment in the shared container layout, and is launched for a result with
 * request code GET_CITY_CODE. start always puts a fixed province code in the intent, so onCreate
 * takes the province branch for those launches. An intent without that extra gets the fragment's
 * no-argument instance.
 */
package net.minerex.newapp.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.CitySelectFragment;

public class CitySelectActivity extends BaseActionBarActivity {


    /**
     * Request code given to startActivityForResult; the caller matches it in its onActivityResult.
     */
    public static final int GET_CITY_CODE = 0x65;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.city_select;
    }


    public static void start(Activity context) {
        Intent intent = new Intent(context, CitySelectActivity.class);
        intent.putExtra("provinceCode", "142320000");
        context.startActivityForResult(intent, GET_CITY_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An extra that is missing or empty both count as absent, so the fragment is built without
        // a province.
        if (TextUtils.isEmpty(intent.getStringExtra("provinceCode"))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, CitySelectFragment.newInstance()).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, CitySelectFragment.newInstance(intent.getStringExtra("provinceCode"))).commit();
        }

    }
}
