/*
 * Hosts the referral history list. start puts the referral count into the intent, and onCreate
 * passes it to a new MyRecommendListFragment placed in frame_content.
 */
package net.minerex.newapp.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class MyRecommendActivity extends BaseActionBarActivity {

    public static void start(Context context, String affiliates) {
        Intent intent = new Intent(context, MyRecommendActivity.class);
        intent.putExtra("affiliates", affiliates);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.my_recommend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // If the intent has no extras, no fragment is added and the content frame stays empty.
        if (bundle != null) {
            String affiliates = bundle.getString("affiliates");

            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores the existing one, so adding another would stack a second copy.
            if (savedInstanceState == null) {
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();  //beginTransaction 创建和提交之间的事物添加 removed 或者 attached fragments
                ft.replace(R.id.frame_content, MyRecommendListFragment.newinstance(affiliates), MyQRCodeFragment.class.getName());
                ft.commit();
            }
        }
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.myrecommendhistory;
    }
}
