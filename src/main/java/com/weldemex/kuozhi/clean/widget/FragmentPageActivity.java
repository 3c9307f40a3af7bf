/*
 * Generic host activity. launch names a fragment class and supplies extras, and onCreate
 * instantiates that class through the fragment factory, passes all intent extras to it as
 * arguments, and places it in the content view.
 */
package com.weldemex.kuozhi.clean.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.weldemex.kuozhi.ui.base.clean.BaseActivity;

public class FragmentPageActivity extends BaseActivity {
    public static final String FRAGMENT = "fragment";

    public static void launch(Context context, String fragmentName, Bundle bundle) {
        // putExtras runs after the class name is set, so a bundle with its own "fragment" key
        // replaces the class name.
        context.startActivity(new Intent(context, FragmentPageActivity.class).putExtra(FRAGMENT, fragmentName).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(FRAGMENT));
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
