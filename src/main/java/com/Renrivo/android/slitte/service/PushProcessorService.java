/*
 * Handles intents fired by push notification taps, action buttons and inline replies, on the
 * IntentService worker thread. It parses the push JSON from the extras, looks up its category in
 * SettingsManager, and records the event in C2DMMessageManager when the push names a tapp id. By
 * actionType it then opens the splash screen, posts the event to the tapped button's URL in the
 * background and dismisses the notification, or does both. The notification counter in
 * C2DMMessageManager is shared state read and changed on every path.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.calls.data.push.JsonPushActionModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.NetworkHelper;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PushProcessorService extends IntentService {

  public PushProcessorService() {
    super( PushProcessorService.class.getSimpleName() );
  }

  @Override
  protected void onHandleIntent( Intent intent ) {

    JsonPushKeyModel jsonPush = null;
    JsonPushEventModel jsonPushEventModel = null;
    PushCategory category = null;
    JsonPushCategory jsonPushCategory = null;
    int buttonId = -1;
    int actionType = -1;
    String text = null;

    if( intent.hasExtra("jsonPush") ) {
      jsonPush = new Gson().fromJson(intent.getStringExtra("jsonPush"), JsonPushKeyModel.class);

      // Category objects are looked up only when the push has actions and an aps category name;
      // otherwise both stay null and the code later treats every button as foreground.
      if (jsonPush.getTp1() != null && jsonPush.getTp1().getActions() != null &&
          jsonPush.getAps() != null && !TextUtils.isEmpty(jsonPush.getAps().getCategory())) {
        String categoryName = jsonPush.getAps().getCategory();
        category = SettingsManager.getINSTANCE().getPushCategory(categoryName);
        jsonPushCategory = SettingsManager.getINSTANCE().getJsonPushCategory(categoryName);
      }
    }

    // Holds results only when the user typed an inline reply; otherwise text stays null.
    Bundle remoteInput = RemoteInput.getResultsFromIntent( intent );

    if( remoteInput != null && !remoteInput.isEmpty() ) {
      text = remoteInput.getString( "DIRECT_REPLY_KEY" );
    }

    // -1 marks a missing button or action, and it is also the default used if the extra has the
    // wrong type.
    if( intent.hasExtra("buttonId") ) {
      buttonId = intent.getIntExtra("buttonId", -1);
    }

    if( intent.hasExtra("actionType") ) {
      actionType = intent.getIntExtra("actionType", -1);
    }

    // The event model is built only for pushes with a tapp id; without one it stays null and is
    // serialized as such in the POSTs below.
    if( jsonPush != null && jsonPush.getTp1() != null && !TextUtils.isEmpty( jsonPush.getTp1().getTappId() ) ) {
      jsonPushEventModel = new JsonPushEventModel();
      jsonPushEventModel.setPush( jsonPush );
      jsonPushEventModel.setCategory( jsonPushCategory );
      jsonPushEventModel.setActionId( buttonId );
      jsonPushEventModel.setValue( text );
      C2DMMessageManager.getInstance().addGroupedPushMessage( jsonPushEventModel, jsonPush.getTp1().getTappId() );
    }

    // An actionType of 0 or above 3 passes this check but matches no branch, so nothing is opened
    // or dismissed.
    if( jsonPush != null && jsonPush.getTp1() != null && actionType > -1 ) {

      if( actionType == 1 ) {
        // default action: open the app

        C2DMMessageManager.getInstance().clearNotificationCounter();

        startSplashScreenActivity( intent.getExtras() );

      } else if( actionType == 2 ) {
        // background action: post the event and dismiss the notification

        JsonPushActionModel[] actions = jsonPush.getTp1().getActions();
        String url = null;

        // The first action whose buttonId equals the tapped one supplies the URL; if none matches,
        // url stays null and no request is sent.
        for( JsonPushActionModel action : actions ) {
          if( action.getButtonId() == buttonId ) {
            url = action.getUrl();
            break;
          }
        }

        if( !TextUtils.isEmpty( url ) ) {
          final String url_ = url;
          final JsonPushEventModel pushEventModel_ = jsonPushEventModel;

          // The blocking POST runs on the io scheduler as fire-and-forget; the subscriber never
          // receives a value, and the status code is discarded.
          Observable.create( new Observable.OnSubscribe<Integer>() {

            @Override
            public void call( Subscriber<? super Integer> subscriber ) {
              NetworkHelper.POST( url_, new Gson().toJson( pushEventModel_ ) );
            }

          } )
              .subscribeOn( Schedulers.io() )
              .subscribe();
        }

        NotificationManagerCompat notificationManagerCompat =
            NotificationManagerCompat.from( getApplicationContext() );
        // Cancels this push's notification; the fixed id 6515 is cancelled as well when the
        // counter, read before removeNotificationCounter runs, shows at most one.
        notificationManagerCompat.cancel( jsonPush.getPushId() );
        if( C2DMMessageManager.getInstance().getNotificationCounter() <= 1 ) {
          notificationManagerCompat.cancel( 6515 );
        }
        C2DMMessageManager.getInstance().removeNotificationCounter();

      } else if( actionType == 3 ) {
        // foreground unless the category button is configured otherwise

        boolean foreground = true;

        // Foreground is the default; only a category button whose id matches the tapped button can
        // switch it to background through isActiveMode.
        if( category != null ) {
          for( PushCategoryButton button : category.getButtons() ) {
            if( button.getId() == buttonId ) {
              foreground = button.isActiveMode();
              break;
            }
          }
        }

        if( foreground ) {
          // Clearing here happens before the reply branch below reads the counter.
          C2DMMessageManager.getInstance().clearNotificationCounter();
        }

        JsonPushActionModel[] actions = jsonPush.getTp1().getActions();
        String url = null;

        for( JsonPushActionModel action : actions ) {
          if( action.getButtonId() == buttonId ) {
            url = action.getUrl();
            break;
          }
        }

        if( !TextUtils.isEmpty( url ) ) {
          final String url_ = url;
          final JsonPushEventModel pushEventModel_ = jsonPushEventModel;

          // The notification is dismissed only for an inline reply; a plain button tap with a URL
          // leaves it showing.
          if( !TextUtils.isEmpty( text ) ) {
            NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from( getApplicationContext() );
            notificationManagerCompat.cancel( jsonPush.getPushId() );
            if( C2DMMessageManager.getInstance().getNotificationCounter() <= 1 ) {
              notificationManagerCompat.cancel( 6515 );
            }
            C2DMMessageManager.getInstance().removeNotificationCounter();
          }

          Observable.create( new Observable.OnSubscribe<Integer>() {

            @Override
            public void call( Subscriber<? super Integer> subscriber ) {
              NetworkHelper.POST( url_, new Gson().toJson( pushEventModel_ ) );
            }

          } )
              .subscribeOn( Schedulers.io() )
              .subscribe();
        }

        if( foreground ) {

          C2DMMessageManager.getInstance().clearNotificationCounter();

          // Copies the reply into the extras so the splash screen receives it through getExtras.
          if( !TextUtils.isEmpty( text ) ) {
            intent.putExtra( "DIRECT_REPLY_KEY", text );
          }

          startSplashScreenActivity( intent.getExtras() );
        }
      }

    } else {
      // Fallback when there is no parsed push, no tp1 or no actionType: the counter is reset and
      // the app is opened.
      C2DMMessageManager.getInstance().clearNotificationCounter();

      startSplashScreenActivity( intent.getExtras() );
    }
  }

  /**
   * Builds an explicit intent to the splash screen that carries every original extra. NEW_TASK is
   * required because the activity is started from a service context and not from an activity.
   */
  private void startSplashScreenActivity( Bundle extras ) {
    final Intent notificationIntent = new Intent( getApplicationContext(), SlitteSplashScreenActivity.class );
    notificationIntent.putExtras( extras );
    notificationIntent.setAction( "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION" );
    notificationIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    getApplicationContext().startActivity( notificationIntent );
  }
}
