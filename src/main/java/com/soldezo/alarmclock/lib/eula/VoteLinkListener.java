/*
 * Dialog button handler that opens the vote link string resource with an ACTION_VIEW intent when
 * button 0 is clicked, using the context kept from construction; any other button index does
 * nothing.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class VoteLinkListener implements ButtonClickListener
{
  private final Context context;

  VoteLinkListener(Context context)
  {
    this.context = context;
  }

  @Override
  public void onButtonClick(ButtonDialog dialog, int button)
  {
    if( button == 0 )
    {
      String uri = context.getString(StringResources.vote_link);
      Intent voteIntent = new Intent(Intent.ACTION_VIEW, Uri
       .parse(uri));
      context.startActivity(voteIntent);
    }
  }
}
