/*
 * Shows release details of an update in an animated dialog: showDialog stores the Updated object
 * in a static field, replaces any dialog already shown under the same tag, and onFindView later
 * fills the version, time and changelog labels from that field. The action button opens the
 * install URL in a viewer and then closes the dialog.
 */
package me.zalnonor.yummytextswitcher;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fly.util.AbDateUtil;
import com.fenrivex.filemanager.bean.Updated;
import com.selrelio.filemanager.R;

public class UpdatedNumberAnimDialog extends ReboundAnimDialogFragment {

    /**
     * Shared by all instances; showDialog must set it before the fragment builds its views, since
     * onFindView reads it.
     */
    static Updated updated = new Updated();

    public static void showDialog(Activity context, Updated updated) {
        UpdatedNumberAnimDialog.updated = updated;
        FragmentManager fm = context.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing an earlier dialog with this tag in the same transaction keeps only one on
        // screen.
        Fragment prev = fm.findFragmentByTag("NumberAnimDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        UpdatedNumberAnimDialog newFragment = new UpdatedNumberAnimDialog();
        newFragment.show(ft, "NumberAnimDialog");

    }

    @Override
    protected void onFindView(View v) {

        try {
            TextView build_text = (TextView) v.findViewById(R.id.build);
            build_text.setText(updated.getVersionShort() + "(Build " + updated.getBuild() + ")");

            TextView update_text = (TextView) v.findViewById(R.id.versionshort);
            // The timestamp is multiplied by 1000 as a long, so a seconds value becomes
            // milliseconds without int overflow; any exception in this block silently leaves the
            // remaining labels unfilled.
            update_text.setText("更新于:" + AbDateUtil.getStringByFormat(updated.getUpdated_at() * 1000L, AbDateUtil.dateFormatYMDHMS));

            TextView change_log = (TextView) v.findViewById(R.id.changelog);
            change_log.setText((updated.getChangelog()));
        } catch (Exception e) {
        }

        Button r_b = (Button) v.findViewById(R.id.top_touch_r_b);
        r_b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Uri u = Uri
                            .parse(updated.getInstall_url());
                    Intent intent = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.handd_fail, Toast.LENGTH_SHORT).show();
                }
                // Dismisses also when opening the install URL fails, after the failure toast.
                dismiss();
            }
        });


    }

    @Override
    public int getDialogLayoutResId() {
        return R.layout.fragment_updated_anim;
    }


}
