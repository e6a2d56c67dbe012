/*
 * Shows a QR code screen by passing launch extras to QRcodeFragment. start packs the code text,
 * board id, board name and a CmsPost into the intent. onCreate reads them back and adds the
 * fragment once, on first creation.
 */
package net.minerex.newapp.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class QRCodeActivity extends BaseActionBarActivity {

    /**
     * The CmsPost goes in with putExtra and comes back through getSerializable, so the object must
     * survive Serializable transfer.
     */
    public static void start(Context context, String Encode, String bid,String bname,CmsPost cmsPost){
        Intent intent=new Intent(context,QRCodeActivity.class);
        intent.putExtra("encode", Encode);
        intent.putExtra("bid",bid);
        intent.putExtra("bname", bname);
        intent.putExtra("cmspost", cmsPost);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.qr_title;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String Encode,bid,bname,blogo;
        CmsPost cmsPost;
        Bundle bundle=getIntent().getExtras();
        // Without extras nothing is added and the container stays empty. Missing individual keys
        // reach the fragment as null.
        if (bundle!=null){
            Encode=bundle.getString("encode");
            bid=bundle.getString("bid");
            bname=bundle.getString("bname");
            blogo=bundle.getString("blogo");
            cmsPost=(CmsPost)bundle.getSerializable("cmspost");
            // On recreation the fragment manager restores the existing fragment, so adding again
            // here would replace it.
            if (savedInstanceState == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, QRcodeFragment.newinstance(Encode,bid,bname,cmsPost), UserThreadFragment.class.getName());
                ft.commit();
            }
        }
    }
}
