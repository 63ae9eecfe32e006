/*
 * Hosts a native game on Android: it loads the native libraries, gives native code the activity,
 * file and cache paths and assets, builds an OpenGL game view, and wires in game-services sign-in
 * and a store controller. Lifecycle callbacks, the back and menu keys, text entry, sign-in results
 * and store events are forwarded to native code as runnables queued on the game view's event
 * queue, not called directly from the UI thread. The flags inactive and inBackground record a
 * pause or a stop, so the matching resume or foreground notice is sent only after one of them.
 * Text entry uses a hidden EditText inside a layout that is shown only while typing.
 */
package com.belvafen.swordigo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.example.games.basegameutils.GameHelper;

import java.util.Timer;

/**
 * Implements Runnable so that TimerMethod can post this object's run to the UI thread, where each
 * run adds one to ticks.
 */
public class MainActivity extends Activity implements Runnable {
    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener afChangeListener;

    int ticks = 0;
    GameView gameView = null;
    /**
     * inactive is set by onPause and cleared by onResume; inBackground is set by onStop and
     * cleared by onStart. Both start false, so the first onStart and onResume after creation send
     * no foreground or active notice.
     */
    boolean inactive = false, inBackground = false;
    /**
     * Set to null by onStop when it disposes the controller, and rebuilt in onStart, so callers
     * check for null before using it.
     */
    public StoreController storeController;
    public GameServices gameServices;
    public GameHelper gameHelper;

    private Timer myTimer;

    static {
        // Both libraries load when the class is initialized, before onCreate makes any Native
        // call; openal-soft is loaded first.
        System.loadLibrary("openal-soft");
        System.loadLibrary("swordigo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setupGameServices, which reads this flag to configure the helper's debug log.
        Debug.loggingEnabled = false;

        // Initialize audio focus change listener
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Focus changes are ignored; the same listener instance is passed to both
        // requestAudioFocus and abandonAudioFocus, so the abandon call releases the request made
        // earlier.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };

        // Keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Hand the activity, file paths and assets to native code
        Native.mainActivity = this;
        // The activity, paths and asset manager are handed to native code before the view and
        // renderer below are created.
        Native.setFilesDir(getApplicationContext().getFilesDir().toString());
        Native.setCacheDir(getApplicationContext().getCacheDir().toString());
        Native.setAssetManager(getAssets());

        setContentView(R.layout.activity_main);
        // This layout holds the hidden text field; StartGettingTextInput shows it and
        // StopGettingTextInput hides it again.
        mainViewLayout = findViewById(R.id.mainViewLayout);

        // Initialize game services
        setupGameServices();

        // Initialize store controller
        setupStoreController();

        // Set up the OpenGL view and renderer
        gameView = new GameView(this);
        // 5-6-5 colour bits with no alpha, a 16-bit depth buffer and no stencil buffer.
        gameView.setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        // Asks the view to keep its GL context across onPause, so a resume may not need to rebuild
        // GL resources.
        gameView.setPreserveEGLContextOnPause(true);
        gameView.setGameRenderer(new GameRenderer(this));
        // Added on top of the layout set above, filling the whole window.
        addContentView(gameView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Connects only after setupStoreController has registered the listener, so onConnected is
        // there to schedule the first purchase query.
        if (storeController != null) {
            storeController.connect();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus gain, since the window can lose immersive mode while another
        // window holds focus.
        if (hasFocus) {
            gameView.setImmersiveMode();
        }
    }

    private void TimerMethod() {
        this.runOnUiThread(this);
    }

    public void run() {
        ticks++;
    }

    /**
     * Requests focus for the music stream; the result is only logged, and nothing else depends on
     * it.
     */
    void GetAudioFocus() {
        int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Debug.Log("Got audio focus");
        } else {
            Debug.Log("Didn't get audio focus");
        }
    }

    void AbandonAudioFocus() {
        audioManager.abandonAudioFocus(afChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.Log("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // The store helper sees the result first; when it handles it, the method returns and
        // neither the superclass nor gameHelper sees it.
        if (storeController != null && storeController.helper != null &&
                storeController.helper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Every result the store does not consume reaches the sign-in helper.
        gameHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no game view the runnable is dropped without running.
     */
    public void runOnGameThread(Runnable runnable) {
        if (gameView != null) {
            gameView.queueEvent(runnable);
        }
    }

    /**
     * super is not called, so the activity does not finish on back; native code decides what the
     * press does.
     */
    public void onBackPressed() {
        if (gameView != null) {
            gameView.queueEvent(new Runnable() {
                public void run() {
                    Debug.Log("onBackPressed");
                    Native.handleBackButtonPress();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean retVal = false;
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                if (gameView != null) {
                    gameView.queueEvent(new Runnable() {
                        public void run() {
                            Debug.Log("onMenuPressed");
                            Native.handleMenuButtonPress();
                        }
                    });
                    // Returning true consumes the menu key; only the no-view case reaches the
                    // default handling below.
                    retVal = true;
                    break;
                }
                // Without a game view the menu key gets the default handling
            default:
                retVal = super.onKeyDown(keycode, e);
        }
        return retVal;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called on every start, paired with gameHelper.onStop in onStop.
        gameHelper.onStart(this);

        if (inBackground) {
            inBackground = false;

            // Rebuilt only if onStop disposed it; a controller kept because a purchase was in
            // progress is reused as it is.
            if (storeController == null) {
                setupStoreController();
                storeController.connect();
            }

            if (gameView != null) {
                gameView.queueEvent(new Runnable() {
                    public void run() {
                        Debug.Log("didEnterForeground");
                        Native.applicationDidEnterForeground();
                    }
                });
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        gameView.setLowProfileUI();

        // Only a resume that follows an onPause resumes the GL view and notifies native code; the
        // queued notice runs after the view has been resumed.
        if (inactive) {
            inactive = false;

            if (gameView != null) {
                gameView.onResume();
                gameView.queueEvent(new Runnable() {
                    public void run() {
                        Debug.Log("didBecomeActive");
                        Native.applicationDidBecomeActive();
                    }
                });
            }

            if (storeController != null) {
                storeController.queryPurchases();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Set before queueing, so the UI-thread check inside the runnable sees it unless an
        // onResume clears it first.
        inactive = true;

        if (gameView != null) {
            // Native code is told it is inactive on the game thread first, and only then is the GL
            // view paused back on the UI thread, so the notice is delivered before rendering
            // stops.
            gameView.queueEvent(new Runnable() {
                public void run() {
                    Debug.Log("didBecomeInactive");
                    Native.applicationDidBecomeInactive();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An onResume that came first keeps the view running.
                            if (inactive) {
                                gameView.onPause();
                                Debug.Log("GLSurfaceView paused");
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        gameHelper.onStop();

        // Makes the next onStart rebuild the store if needed and send the foreground notice.
        inBackground = true;

        if (gameView != null) {
            gameView.queueEvent(new Runnable() {
                public void run() {
                    Debug.Log("didEnterBackground");
                    Native.applicationDidEnterBackground();
                }
            });
        }

        // A controller in the middle of a purchase flow is kept so its result can still arrive
        // through onActivityResult; otherwise it is disposed and nulled.
        if (storeController != null && !storeController.isPurchaseFlowInProgress()) {
            storeController.dispose();
            storeController = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (gameView != null) {
            gameView.queueEvent(new Runnable() {
                public void run() {
                    Native.handleApplicationQuit();
                }
            });
        }
    }

    // Text input
    RelativeLayout mainViewLayout = null;
    /**
     * Looked up and set up lazily on the first StartGettingTextInput call.
     */
    EditText hiddenEditText = null;

    public void StartGettingTextInput(final String currentText) {
        // The listeners are attached only once, because the field keeps the view after the first
        // successful lookup.
        if (hiddenEditText == null) {
            hiddenEditText = findViewById(R.id.hiddenEditText);
            if (hiddenEditText != null) {
                // Stops the keyboard from opening its full-screen extract editor, so the game
                // stays visible while typing.
                hiddenEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                hiddenEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The text is copied to an immutable String now, since the Editable can
                        // change before the queued runnable runs.
                        final String newText = s.toString();
                        Debug.Log("Text changed: " + newText);

                        gameView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Native.textInputTextDidChange(newText);
                            }
                        });
                    }
                });

                hiddenEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action ends input; any other action returns false and gets
                        // the default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            Debug.Log("Text editing done");
                            gameView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    Native.textInputDidFinish();
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        if (hiddenEditText != null) {
            mainViewLayout.setVisibility(View.VISIBLE);

            // setText fires afterTextChanged, so native code gets the starting text echoed back
            // through textInputTextDidChange.
            hiddenEditText.setText(currentText);
            hiddenEditText.setFocusable(true);
            hiddenEditText.setFocusableInTouchMode(true);
            boolean success = hiddenEditText.requestFocus();
            Debug.Log("Trying to focus edit text: " + success);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(hiddenEditText, 0);

            // Puts the cursor after the last character; for "abc" the selection is set to 3.
            hiddenEditText.setSelection(currentText.length());
        }
    }

    public void StopGettingTextInput() {
        Debug.Log("Trying to hide keyboard");

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the text field's window token, then the layout holding the
        // field is hidden.
        imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);

        mainViewLayout.setVisibility(View.GONE);
    }

    void setupGameServices() {
        gameHelper = new GameHelper(this, 5);
        gameHelper.enableDebugLog(Debug.loggingEnabled);

        // The listener reads the gameServices field only when a callback runs; that field is
        // assigned at the end of this method, after setup.
        GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {
            @Override
            public void onSignInSucceeded() {
                Debug.Log("onSignInSucceeded");
                gameServices.loggedIn = true;

                Handler handler = new Handler();
                // The native call is posted through a Handler on the calling thread's looper, run
                // after 100 ms, and then queued on the game thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Debug.Log("Calling Native.googleSignInCompleted: true");
                                Native.googleSignInCompleted(true);
                            }
                        });
                    }
                }, 100);
            }

            @Override
            public void onSignInFailed() {
                Debug.Log("onSignInFailed");
                // A failed sign-in clears loggedIn and reports false to native code along the same
                // delayed path as a success.
                gameServices.loggedIn = false;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Debug.Log("Calling Native.googleSignInCompleted: false");
                                Native.googleSignInCompleted(false);
                            }
                        });
                    }
                }, 100);
            }
        };
        gameHelper.setup(listener);

        gameServices = new GameServices(this, gameHelper);
    }

    void setupStoreController() {
        // Each call makes a new controller; onStart calls this again after onStop has disposed the
        // previous one.
        storeController = new StoreController(this);
        storeController.addEventListener(new StoreController.EventListener() {
            @Override
            public void onConnected() {
                Handler handler = new Handler();
                // The purchase query runs 2000 ms after connecting.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onStop may have released the controller meanwhile.
                        if (storeController != null) {
                            storeController.queryPurchases();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onProductFetched(final StoreProduct product) {
                runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.Log("Calling Native.storeProductFetched: " + product);
                        // Product id, description and price are passed to native code on the game
                        // thread.
                        Native.storeProductFetched(product.getProductId(), product.getDescription(), product.getPrice());
                    }
                });
            }

            @Override
            public void onProductFetchFailed(final String productId, String reason) {
                runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.Log("Calling Native.storeProductFetchFailed: " + productId);
                        // The store's reason is not passed on; native code always gets this fixed
                        // message along with the product id.
                        Native.storeProductFetchFailed(productId, "There was a problem communicating with Play Store. Please make sure that you are connected to the internet and that your account is set up for purchases.");
                    }
                });
            }

            @Override
            public void onPurchaseSucceeded(final StorePurchase purchase) {
                runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.Log("Calling Native.productPurchased: " + purchase.getProductId());
                        Native.productPurchased(purchase.getProductId());
                    }
                });
            }

            @Override
            public void onPurchaseFailed(final String productId, final String errorMessage) {
                runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.Log("Calling Native.productPurchaseFailed: " + productId + ", " + errorMessage);
                        // Both the product id and the store's error message go to native code
                        // unchanged.
                        Native.productPurchaseFailed(productId, errorMessage);
                    }
                });
            }

            @Override
            public void onPurchaseRestored(final StorePurchase purchase) {
                runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.Log("Calling Native.productPurchased: " + purchase.getProductId());
                        // A restored purchase is reported through the same native call as a new
                        // one, so native code handles both alike.
                        Native.productPurchased(purchase.getProductId());
                    }
                });
            }
        });
    }
}
