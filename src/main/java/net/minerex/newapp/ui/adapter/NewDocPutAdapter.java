/*
 * Backs an editor for a list of MeiPian sections. Type 1 sections are text; other types are
 * pictures with an upload-status overlay. Each row has controls to edit, move up, move down and
 * delete its section. Tapping the text or picture records editPicPosition and opens an editing
 * activity, and setItem later writes the edited section back at that index. startUploadImg marks
 * every section as waiting and starts up to three uploadPicTask instances; each finished task
 * calls onUpload and starts the next waiting picture, and onComplete fires once when none are
 * waiting or uploading. closed() stops binding and stops the chain of tasks.
 */
package net.minerex.newapp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.MeiPian;
import net.minerex.newapp.data.pojo.XnbResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.util.BitmapUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.MyAsyncTask;
import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.thread.DocModifyActivity;
import net.minerex.newapp.ui.thread.MeipianImgActivity;

/**
 * 动态编辑mipian adapter
 */
public class NewDocPutAdapter extends RecyclerView.Adapter<BaseHolder> {

    private Context context;
    private List<MeiPian> meiPianList;
    /**
     * Index of the section last opened for editing. If the list is reordered before the editor
     * returns, setItem overwrites whatever section now sits at this index.
     */
    private int editPicPosition = 0;
    private OnUploadFinishListener onUploadFinishListener;
    /**
     * Set true by startUploadImg and false when onComplete fires, so onComplete runs at most once
     * per upload run.
     */
    private boolean isOncomplete = true;       // 防止多次完成
    /**
     * Once closed() clears this, binding returns early. Finished tasks also skip onUpload,
     * onComplete and starting further uploads.
     */
    private boolean canNewTask =  true;       // 防止取消后操作

    public NewDocPutAdapter(Context context) {
        this.context = context;
        meiPianList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, so removals, moves and status changes made here show
     * up in the caller's list too.
     */
    public void setMeiPianList(List<MeiPian> meiPianList){
        this.meiPianList = meiPianList;
        notifyDataSetChanged();
    }

    public void setItem(MeiPian item){
        meiPianList.set(editPicPosition,item);
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_doc_item,parent,false);
        return new MeipianHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // After closed(), rows are left showing whatever they last displayed.
        if(!canNewTask) return;
        if (holder instanceof MeipianHolder) {
            MeiPian item = meiPianList.get(position);
            if (item != null) {
                DocItemClickListener listener = new DocItemClickListener(position);
                // Only type 1 counts as text; every other type is bound as a picture.
                if (item.type == 1) {             //  文字
                    ((MeipianHolder) holder).doc_text.setHint("点击添加文字");
                    holder.mView.findViewById(R.id.leftLayout).setVisibility(View.GONE);
                } else {                         //  图片
                    ((MeipianHolder) holder).doc_text.setHint("添加图片说明");
                    holder.mView.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.img)) {
                        ((MeipianHolder) holder).doc_pic.setImageResource(R.drawable.upload_picture);
                        ((MeipianHolder) holder).doc_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        FrescoImgUtils.displayTempImage("file://"+item.img,((MeipianHolder) holder).doc_pic);
                    }

                    // A non-empty img_url means the picture is already uploaded. Its status is
                    // forced to 1 and the overlay is hidden, whatever imgStatus held before.
                    if (!TextUtils.isEmpty(item.img_url)) {
                        item.imgStatus = 1;
                        ((MeipianHolder) holder).load_layout.setVisibility(View.GONE);
                    } else {
                        ((MeipianHolder) holder).load_layout.setVisibility(View.VISIBLE);
                        // A value outside 0 to 4 leaves the overlay visible, with the progress bar
                        // and status icon as this recycled row last had them.
                        switch (item.imgStatus)
                        {
                            case 0:
                                ((MeipianHolder) holder).load_layout.setVisibility(View.GONE);
                                break;
                            case 1:             // 上传完成
                                ((MeipianHolder) holder).load_layout.setVisibility(View.GONE);
                                break;
                            case 2:             // 等待上传
                                ((MeipianHolder) holder).progress_bar.setVisibility(View.GONE);
                                ((MeipianHolder) holder).status_view.setVisibility(View.GONE);
                                break;
                            case 3:             // 上传中
                                ((MeipianHolder) holder).progress_bar.setVisibility(View.VISIBLE);
                                ((MeipianHolder) holder).status_view.setVisibility(View.GONE);
                                break;
                            case 4:             // 上传失败
                                ((MeipianHolder) holder).progress_bar.setVisibility(View.GONE);
                                ((MeipianHolder) holder).status_view.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                // The only remaining section cannot be deleted.
                if(meiPianList.size() == 1){
                    ((MeipianHolder) holder).delete_doc.setVisibility(View.GONE);
                }else {
                    ((MeipianHolder) holder).delete_doc.setVisibility(View.VISIBLE);
                }

                ((MeipianHolder) holder).doc_text.setOnClickListener(listener);
                ((MeipianHolder) holder).doc_pic.setOnClickListener(listener);
                ((MeipianHolder) holder).up_doc.setOnClickListener(listener);
                ((MeipianHolder) holder).down_doc.setOnClickListener(listener);
                ((MeipianHolder) holder).delete_doc.setOnClickListener(listener);

                // The first row has no up arrow and the last row has no down arrow. The move
                // handlers rely on this to keep position - 1 and position + 1 inside the list.
                if(position == 0){
                    ((MeipianHolder) holder).up_doc.setVisibility(View.GONE);
                }else {
                    ((MeipianHolder) holder).up_doc.setVisibility(View.VISIBLE);
                }
                if(position == meiPianList.size() - 1){
                    ((MeipianHolder) holder).down_doc.setVisibility(View.GONE);
                }else {
                    ((MeipianHolder) holder).down_doc.setVisibility(View.VISIBLE);
                }

                if(item.is_bold == 1){
                    ((MeipianHolder) holder).doc_text.getPaint().setFakeBoldText(true);
                }else {
                    ((MeipianHolder) holder).doc_text.getPaint().setFakeBoldText(false);
                }
                if(item.is_center == 1){
                    ((MeipianHolder) holder).doc_text.setGravity(Gravity.CENTER_HORIZONTAL);
                }else {
                    ((MeipianHolder) holder).doc_text.setGravity(Gravity.LEFT);
                }
                // A color of 0 means none was chosen, so the default text color is used.
                if(item.color != 0){
                    ((MeipianHolder) holder).doc_text.setTextColor(item.color);
                }else {
                    ((MeipianHolder) holder).doc_text.setTextColor(context.getResources().getColor(R.color.new_black_text));
                }
                ((MeipianHolder) holder).doc_text.setText(EmojiconHandler.replaceFace(context,item.text));
            }
        }

    }

    @Override
    public int getItemCount() {
        return meiPianList.size();
    }


    /**
     * The position is captured at bind time. After a delete or move, the delayed
     * notifyDataSetChanged rebinds every row so each listener gets its new position.
     */
    class DocItemClickListener implements View.OnClickListener{
        public int position;
        public DocItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case  R.id.doc_pic:
                    editPicPosition = position;
                    MeipianImgActivity.start((Activity)context,meiPianList.get(position));
                    break;
                case R.id.doc_text:
                    editPicPosition = position;
                    DocModifyActivity.start((Activity)context,meiPianList.get(position));
                    break;
                case R.id.delete_doc:
                    new MaterialDialog.Builder(context)
                            .title("确认删除此段？")
                            .cancelable(true)
                            .positiveText("确认")
                            .negativeText("取消")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // notifyItemRemoved plays the removal animation. The full
                                    // refresh 400 ms later then updates the positions, arrows and
                                    // delete buttons of the remaining rows.
                                    meiPianList.remove(position);
                                    notifyItemRemoved(position);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    }, 400);
                                }
                            }).show();
                    break;
                case R.id.up_doc:
                    // For position 3, the item at 2 is removed, which shifts the clicked item down
                    // to 2. Reinserting upItem at 3 then swaps the two items.
                    MeiPian upItem = meiPianList.get(position - 1);
                    meiPianList.remove(position - 1);
                    notifyItemRemoved(position - 1);
                    meiPianList.add(position,upItem);
                    notifyItemInserted(position);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 400);

                    break;
                case R.id.down_doc:
                    // For position 3, the item at 4 is removed and reinserted at 3, which pushes
                    // the clicked item to 4.
                    MeiPian downItem = meiPianList.get(position + 1);
                    meiPianList.remove(position + 1);
                    notifyItemRemoved(position + 1);
                    meiPianList.add(position,downItem);
                    notifyItemInserted(position);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 400);

                    break;
            }
        }
    }

    class MeipianHolder extends BaseHolder
    {
        public final DraweeView doc_pic;
        public final TextView doc_text;
        public final ImageView delete_doc;
        public final ImageView up_doc;
        public final ImageView down_doc;
        public final RelativeLayout load_layout;
        public final ImageView status_view;
        public final ProgressBar progress_bar;

        public MeipianHolder(View itemView) {
            super(itemView);
            doc_pic = (DraweeView)itemView.findViewById(R.id.doc_pic);
            doc_text = (TextView)itemView.findViewById(R.id.doc_text);
            delete_doc = (ImageView)itemView.findViewById(R.id.delete_doc);
            up_doc = (ImageView)itemView.findViewById(R.id.up_doc);
            down_doc = (ImageView)itemView.findViewById(R.id.down_doc);
            load_layout = (RelativeLayout)itemView.findViewById(R.id.load_layout);
            status_view = (ImageView)itemView.findViewById(R.id.status_view);
            progress_bar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
        }
    }

    // 更新全部上传状态
    public void upAllDataStatus(boolean allStatus){
        // True marks every section as waiting (2), text sections included. False marks each
        // section without img_url as failed (4) and leaves uploaded ones alone.
        if(allStatus){
            for(int i = 0; i < meiPianList.size(); i++){
                MeiPian item = meiPianList.get(i);
                item.imgStatus = 2;
            }
        }else {
            for(int i = 0; i < meiPianList.size(); i++){
                MeiPian item = meiPianList.get(i);
                if(TextUtils.isEmpty(item.img_url)){
                    item.imgStatus = 4;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position, including -1 from indexOf when the section has been deleted,
     * throws inside the try and is only logged.
     */
    public void updataStatus(int position,int statusCode){
        try{
            MeiPian item = meiPianList.get(position);
            item.imgStatus = statusCode;
            notifyItemChanged(position);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Callbacks for an upload run: onStart once at the beginning, onUpload after each finished
     * task while not closed, and onComplete once at the end.
     */
    public interface OnUploadFinishListener {
        // 开始
        public void onStart();
        // 上传
        public void onUpload();
        // 结束
        public void onComplete();
    }

    /**
     * With five pending pictures, three tasks start, canLoad reaches 0 and the loop stops; the
     * other two stay waiting (2) until finished tasks start them. With none pending, canLoad stays
     * 3 and onComplete fires at once.
     */
    public void startUploadImg(OnUploadFinishListener listener){
        int canLoad =  3;
        onUploadFinishListener = listener;
        onUploadFinishListener.onStart();
        isOncomplete =  true;
        // Every section must be marked waiting before tasks start. Each task's onPreExecute then
        // moves its own section to uploading (3), and onPostExecute looks for waiting sections to
        // continue the chain.
        upAllDataStatus(true);
        for(int i = 0; i < meiPianList.size(); i++){
            MeiPian item = meiPianList.get(i);
            if(item.type == 2 && TextUtils.isEmpty(item.img_url)){
                new uploadPicTask(item,i).execute();
                canLoad--;
                if(canLoad == 0){
                    break;
                }
            }
        }

        // 不存在可以上传的图片，直接返回
        if(canLoad == 3){
            isOncomplete = false;
            onUploadFinishListener.onComplete();
        }
    }

    // 图片个数
    public int getUploadImgNum(){
        int canLoad =  0;
        for(int i = 0; i < meiPianList.size(); i++){
            MeiPian item = meiPianList.get(i);
            if(item.type == 2 && TextUtils.isEmpty(item.img_url)){
                canLoad++;
            }
        }
        return  canLoad;
    }
    // 设为false
    public void closed(){
        // There is no way to turn this back on, so the adapter stops binding and uploading for the
        // rest of its life.
        canNewTask = false;
    }


    /**
     * Uploads one picture section. The constructor position is used only in onPreExecute;
     * onPostExecute finds the section again with indexOf, because deletes or moves may have
     * shifted it meanwhile.
     */
    public class uploadPicTask extends MyAsyncTask<Void, Void, XnbResult> {

            private MeiPian meipian;
            private int position;
            public uploadPicTask(MeiPian meipian,int position){
                this.meipian = meipian;
                this.position  = position;
            }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(TextUtils.isEmpty(meipian.img_url)){
                updataStatus(position,3);
            }else {
                updataStatus(position,1);
            }
        }

        @Override
        protected XnbResult doInBackground(Void... params) {
            XnbResult data = null;
            // Compresses only once and stores the result in img_compressed, so a later retry
            // reuses the compressed file.
            if(!TextUtils.isEmpty(meipian.img) && TextUtils.isEmpty(meipian.img_compressed)){
                meipian.img_compressed =   BitmapUtil.compressImage(meipian.img);
            }
            try {
                // Any exception leaves data null, which onPostExecute treats as a failed upload
                // (status 4).
                data = XnbResult.uploadparse(ApiClient.xnb_upload(XiciApp.getAccount().accesstoken,meipian.img_compressed));
            } catch (Exception e) {
                // 上传失败时返回 null
            }
            return data;
        }

        @Override
        protected void onPostExecute(XnbResult xnbResult) {
            super.onPostExecute(xnbResult);
            if (xnbResult != null && xnbResult.success) {
                    // The server's msg becomes the path part of the stored img_url, which marks
                    // the section as uploaded on later binds.
                    meipian.img_url = "http://pan.app.example/"+xnbResult.msg;
                    updataStatus(meiPianList.indexOf(meipian),1);
            }else {
                updataStatus(meiPianList.indexOf(meipian),4);
            }
            if(canNewTask){
                onUploadFinishListener.onUpload();
                boolean isOnComplete = true;
                // Takes the first picture still waiting (2), starts a task for it and returns.
                // Each finished task therefore starts at most one more, so no more than three run
                // at once. The completion check below runs only when nothing is waiting.
                for(int i = 0; i < meiPianList.size(); i++){
                    MeiPian item = meiPianList.get(i);
                    if(item.type == 2){
                        if(item.imgStatus == 2){
                            new uploadPicTask(item,i).execute();
                            return;
                        }else if(item.imgStatus == 2 || item.imgStatus == 3){
                            isOnComplete = false;
                        }
                    }
                }
                // Requires both that no section is still uploading (3) and that onComplete has not
                // already fired for this run.
                if(isOnComplete && isOncomplete){
                    isOncomplete = false;
                    onUploadFinishListener.onComplete();
                }
            }
        }
    }

}
