package app.pyramid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import gl.BaseGameView;
import resources.GroupResourceIds;
import resources.SetResourceIds;
import resources.StatsTracker;
import reward.RewardManager;
import ui.CardSize;
import ui.Point;
import ui.ThemeBase;
import widget.AnimatedFlipper;
import animation.Animator;
import widget.ButtonBackground;
import widget.ButtonFrame;
import widget.CheckRow;
import widget.DialogFrame;
import widget.DrawerView;
import widget.MenuListener;

public class PyramidGameView extends BaseGameView implements MenuListener {
 public final PuzzleGame gameState;
 public final ThemeBase host;
 private final Settings settings;
 private final SoundPlayer sound;
 public final AbstractScreen board;
 public final DrawerView drawerView;
 private boolean multiTouch;
 private Vector touchEvents;
 private Thread postThread;
 public Dialog currentDialog;
 private volatile byte[] savedState;
 private TimerTask refreshTask;
 private int pendingAction;
 private int stateOnKeyDown;
 protected static final String PREFERENCES_STORE = "PyramidStore";
 private int controlType;

 private boolean firstFrame = true;
 private float pinchStartDistance;
 private float pinchStartScale;
 private long pinchStartTime;
 public KeyboardView gameMenu;
 private PickerDialog numberDialog;
 private Point pointerPressed = new Point(-1, -1);
 private long pointerPressedTime;
 private int touchMode;

 private class RefreshTask extends TimerTask {
  @Override
  public void run() {
   // The timer thread and scheduleRefresh test and set refreshTask under the same lock.
   synchronized (PyramidGameView.this) {
    int phase = gameState.getPhase();
    if (gameState.isClockOn() && refreshTask == this && (phase == 1 || phase == 2)) {
     RefreshTask task = new RefreshTask();
     refreshTask = task;
     gameState.incrementSeconds();
     host.timer.schedule(task, 1000L);
     return;
    }
    if (refreshTask == this)
     refreshTask = null;
    cancel();
   }
  }
 }

 public PyramidGameView(Context context, ThemeBase hostTheme, DrawerView drawer, Bitmap boardBitmap, Bundle args) {
  super(context);
  host = hostTheme;
  drawerView = drawer;
  setFocusable(true);
  setFocusableInTouchMode(true);
  setId(0xFFFF);
  controlType = 1;
  touchEvents = new Vector(3);
  gameState = new PuzzleGame(context.getResources());
  settings = new Settings();
  int saveResult = loadSavedGame();
  if (saveResult == 0 || saveResult == 1)
   gameState.newGame();
  String systemLang = Locale.getDefault().getLanguage();
  if (systemLang != null && systemLang.length() > 0)
   settings.language = systemLang;
  settings.apply(this);
  board = new BoardRenderer(this, gameState, hostTheme, settings, boardBitmap);
  drawer.setAnimationSequence(board.getQueue());
  sound = new SoundPlayer(hostTheme.context, this, settings);
  stateOnKeyDown = gameState.getPhase();
 }

 public View createGameOverButtons(final AnimatedFlipper flipper) {
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    String[] variants = new String[] {
        settings.strings.getFirstVariantName(),
        settings.strings.getSecondVariantName(),
        settings.strings.getThirdVariantName()
    };
    String statusText;
    if (gameState.isClockOn())
     statusText = replaceFirstMatch(settings.strings.getResultText(1), "\u0001", AbstractScreen.formatTime(gameState.getElapsedSeconds(), false));
    else
     statusText = settings.strings.getResultText(0);
    String shareText = replaceFirstMatch(statusText, "\u0003", variants[gameState.getVariant()]);
    if (v.getId() == 20) {
     String subject = settings.strings.getShareSubject();
     String body = replaceFirstMatch(settings.strings.getShareText(0), "\u0001", shareText);
     body = replaceFirstMatch(body, "\u0003", String.valueOf(gameState.getDeck().getNumber()));
     shareResult(0, subject, body);
    } else if (v.getId() == 21) {
     String body = replaceFirstMatch(settings.strings.getShareText(1), "\u0001", shareText);
     body = replaceFirstMatch(body, "\u0003", String.valueOf(gameState.getDeck().getNumber()));
     shareResult(1, null, body);
    } else if (v.getId() == 22) {
     String subject = settings.strings.getShareSubject();
     String body = replaceFirstMatch(settings.strings.getShareText(2), "\u0001", shareText);
     body = replaceFirstMatch(body, "\u0003", String.valueOf(gameState.getDeck().getNumber()));
     shareResult(2, subject, body);
    } else if (v.getId() == 33) {
     String subject = settings.strings.getShareSubject();
     String body = replaceFirstMatch(settings.strings.getShareText(4), "\u0001", shareText);
     body = replaceFirstMatch(body, "\u0003", String.valueOf(gameState.getDeck().getNumber()));
     shareResult(4, subject, body);
    } else if (v.getId() == 1) {
     AnimationSet slideInSet = new AnimationSet(false);
     slideInSet.addAnimation(createSlideInAnimation());
     slideInSet.addAnimation(fadeInAnimation());
     AnimationSet slideOutSet = new AnimationSet(false);
     slideOutSet.addAnimation(createSlideOutAnimation());
     slideOutSet.addAnimation(fadeOutAnimation());
     flipper.setInAnimation(slideInSet);
     flipper.setOutAnimation(slideOutSet);
     flipper.showPrevious();
    }
   }
  };
  mainLayout.addView(createMenuButton(host.context, null, buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER_VERTICAL));
  mainLayout.addView(createMenuButton(host.context, settings.strings.getFacebookLabel(), buttonBg, buttonSize, 20, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
  mainLayout.addView(createMenuButton(host.context, settings.strings.getTwitterLabel(), buttonBg, buttonSize, 21, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
  mainLayout.addView(createMenuButton(host.context, settings.strings.getMoreShareLabel(), buttonBg, buttonSize, 33, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
  DialogFrame dialogFrame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  dialogFrame.addView(mainLayout);
  dialogFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout centeringLayout = new LinearLayout(host.context);
  centeringLayout.setGravity(Gravity.CENTER);
  centeringLayout.addView(dialogFrame);
  return centeringLayout;
 }

 private void checkForUpdates() {
  SharedPreferences prefs = host.context.getPreferences(Context.MODE_PRIVATE);
  long nextCheckTime = prefs.getLong("updateCheckTime", System.currentTimeMillis());
  boolean checkUpdateAvailable = prefs.getBoolean("updateAvailable", false)
      & prefs.getInt("updateAppVersion", 0) == getVersionCode();
  if (nextCheckTime > System.currentTimeMillis()) {
   if (checkUpdateAvailable) {
    boolean isMandatory = prefs.getBoolean("updateMandatory", false);
    String version = prefs.getString("updateVersion", null);
    String updateUrl = prefs.getString("updateURL", null);
    if (version == null || updateUrl == null) {
     SharedPreferences.Editor ed = prefs.edit();
     ed.putLong("updateCheckTime", System.currentTimeMillis());
     ed.putBoolean("updateAvailable", false);
     ed.commit();
     checkForUpdates();
     return;
    }
    createUpdateDialog(version, isMandatory, updateUrl).show();
   }
   Log.i("UpdateCheck", "Scheduled at: " + new Date(nextCheckTime).toString());
   return;
  }
  Runnable runnable = new Runnable() {
   @Override
   public void run() {
    HttpURLConnection conn = null;
    InputStream is = null;
    try {
     String packageName = host.context.getPackageName();
     int currentAppVersion = getVersionCode();
     int api = Build.VERSION.SDK_INT;
     conn = (HttpURLConnection) new URL("http://m.cardgames.example/checkupdate/" + packageName
         + "?vCode=" + currentAppVersion + "&api=" + api).openConnection();
     conn.setRequestMethod("GET");
     conn.setDoOutput(true);
     conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
     conn.setRequestProperty("User-Agent", host.getUserAgent());
     if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
      is = conn.getInputStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String result = reader.readLine();
      reader.close();
      Calendar newCheckTime = Calendar.getInstance();
      newCheckTime.add(Calendar.DAY_OF_YEAR, 7);
      Log.i("UpdateCheck", "Next check scheduled at: " + newCheckTime.getTime().toString());
      StringTokenizer st = new StringTokenizer(result, " ");
      int stateId = Integer.parseInt(st.nextToken());
      if (stateId == 1) {
       String version = st.nextToken();
       boolean isMandatory = Integer.parseInt(st.nextToken()) == 1;
       String updateUrl = st.nextToken();
       // Only a web or store link is kept, as the update button opens it.
       if (!updateUrl.matches("(https?|market)://.+"))
        throw new IOException("Update URL not accepted: " + updateUrl);
       SharedPreferences.Editor ed = host.context.getPreferences(Context.MODE_PRIVATE).edit();
       ed.putLong("updateCheckTime", newCheckTime.getTimeInMillis());
       ed.putBoolean("updateAvailable", true);
       ed.putBoolean("updateMandatory", isMandatory);
       ed.putString("updateVersion", version);
       ed.putString("updateURL", updateUrl);
       ed.putInt("updateAppVersion", currentAppVersion);
       ed.commit();
       Log.i("UpdateCheck", "New version (" + version + ") available at: " + updateUrl);
      } else if (stateId == 0) {
       SharedPreferences.Editor ed = host.context.getPreferences(Context.MODE_PRIVATE).edit();
       ed.putLong("updateCheckTime", newCheckTime.getTimeInMillis());
       ed.putBoolean("updateAvailable", false);
       ed.commit();
       Log.i("UpdateCheck", "No update");
      }
     } else {
      Log.i("UpdateCheck", "Server error");
     }
    } catch (Exception e) {
     Log.i("UpdateCheck", e.toString());
    } finally {
     SharedPreferences prefs = host.context.getPreferences(Context.MODE_PRIVATE);
     boolean updateAvailable = prefs.getBoolean("updateAvailable", false)
         & prefs.getInt("updateAppVersion", 0) == getVersionCode();
     final boolean isMandatory = prefs.getBoolean("updateMandatory", false);
     final String version = prefs.getString("updateVersion", null);
     final String updateUrl = prefs.getString("updateURL", null);
     if (updateAvailable) {
      Runnable showUpdateRunnable = new Runnable() {
       @Override
       public void run() {
        createUpdateDialog(version, isMandatory, updateUrl).show();
       }
      };
      post(showUpdateRunnable);
     }
     if (is != null) {
      try {
       is.close();
      } catch (Exception e) {
      }
     }
     if (conn != null) {
      try {
       conn.disconnect();
      } catch (Exception e) {
      }
     }
    }
   }
  };
  Thread thread = new Thread(runnable);
  Log.i("UpdateCheck", "Started...");
  thread.start();
 }

 private void checkRewardPrompt() {
  if (gameState.getPhase() == 3) {
   gameState.newGame();
   board.redrawBoard(true);
   updateView();
   if (shouldShowRatePrompt() && StatsTracker.isRateDue()) {
    postDelayed(new Runnable() {
     @Override
     public void run() {
      getRateDialog().show();
     }
    }, 1000L);
   } else if (StatsTracker.isAppOfferDue()) {
    postDelayed(new Runnable() {
     @Override
     public void run() {
      getAppOfferDialog().show();
     }
    }, 1000L);
   } else {
    StatsTracker.setPromptFinished(true);
   }
  }
 }

 private void startNewGame(boolean newDeal, int gameNumber) {
  gameState.startDeal(newDeal, gameNumber);
  refreshTask = null;
  snapshotState();
  Animator.AnimationListener listener = new Animator.AnimationListener() {
   @Override
   public void onAnimationStart(Animator animator) {
   }

   @Override
   public void onAnimationEnd(Animator animator) {
    board.setStage(findBestMove(new Point(0, 0), -1));
    board.setFocused(getControlType() == 1);
    board.redrawBoard(true);
    updateView();
   }
  };
  if (settings.animations) {
   board.animateBoardReveal(listener);
  } else {
   listener.onAnimationEnd(null);
  }
 }

 // Moves cards automatically while the game stays in phase 5.
 private void moveToFoundation(final int from, final int to) {
  if (gameState.getPhase() != 5)
   return;
  board.setStage(to);
  gameState.selectCard(to, false);
  board.redrawBoard(false);
  Animator.AnimationListener listener = new Animator.AnimationListener() {
   @Override
   public void onAnimationStart(Animator animator) {
   }

   @Override
   public void onAnimationEnd(Animator animator) {
    board.setStage(0);
    gameState.handleTap(0, false);
    sound.playSound(5);
    board.redrawBoard(false);
    if (gameState.getPhase() == 5) {
     moveToFoundation(from, to);
    } else {
     int stackType = gameState.getBoard().getStack(from).getType();
     board.setStage(findBestMove(board.createLabel(from, false), stackType));
     snapshotState();
     board.setFocused(getControlType() == 1);
     board.clear();
     updateView();
     gameMenu.updateState();
    }
   }
  };
  if (settings.animations) {
   board.animateMove(to, 0, false, listener);
  } else {
   listener.onAnimationEnd(null);
  }
 }

 private CheckRow createCheckRow(String title, String label, boolean checked, boolean checkLeft, boolean largeText, int id) {
  int padding = host.dpToPx(8);
  int rowHeight = host.menuHeight;
  float width = host.screenSize.width - host.sidePadding;
  CheckRow checkRow = new CheckRow(host.context, host, checkLeft, largeText, width);
  checkRow.getCheckBox().setChecked(checked);
  checkRow.setRowPadding(padding, 0, padding, 0);
  LinearLayout row = new LinearLayout(host.context);
  row.setOrientation(LinearLayout.VERTICAL);
  TextView nameView = new TextView(host.context);
  nameView.setTextColor(Color.WHITE);
  nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  nameView.setText(title.subSequence(0, title.length()));
  nameView.setTypeface(Typeface.DEFAULT);
  TextView labelView = new TextView(host.context);
  labelView.setTextColor(0xafffffff);
  labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.smallTextSize);
  labelView.setText(label.subSequence(0, label.length()));
  labelView.setTypeface(Typeface.DEFAULT);
  row.addView(nameView);
  row.addView(labelView);
  checkRow.setName(row);
  checkRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight, 1.0f));
  View checkBox = checkRow.getCheckBox();
  checkBox.setId(id);
  checkBox.setNextFocusLeftId(id);
  checkBox.setNextFocusRightId(id);
  return checkRow;
 }

 private ViewGroup createMenuButton(Context context, String label, Bitmap buttonBg, CardSize buttonSize, int menuId, int offset, View.OnClickListener listener, int gravity) {
  int borderWidth = host.dpToPx(4);
  int padding = host.dpToPx(4);
  ButtonBackground background = new ButtonBackground(host, 0, 0x5f000000, 0x7f000000);
  ButtonFrame buttonFrame = new ButtonFrame(context);
  buttonFrame.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
  Button button = new Button(context);
  button.setFocusable(true);
  button.setFocusableInTouchMode(false);
  button.setBackgroundDrawable(background);
  button.setId(menuId);
  button.setOnClickListener(listener);
  button.setSingleLine(false);
  LinearLayout content = new LinearLayout(context);
  content.setPadding(padding, padding, padding, padding);
  content.setOrientation(LinearLayout.HORIZONTAL);
  content.setGravity(gravity);
  // the icon sheet holds six icons per row, indexed by button id
  int buttonIdx = menuId - offset;
  int iconCol = buttonIdx % 6;
  int iconRow = buttonIdx / 6;
  ImageView iconView = new ImageView(context);
  iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  Bitmap icon = Bitmap.createBitmap(buttonBg, iconCol * buttonSize.width, iconRow * buttonSize.height, buttonSize.width, buttonSize.height);
  iconView.setImageBitmap(icon);
  content.addView(iconView);
  if (label != null) {
   TextView textView = new TextView(context);
   textView.setTextColor(Color.WHITE);
   textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
   textView.setText(label.subSequence(0, label.length()));
   textView.setSingleLine();
   textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   textView.setPadding(padding, 0, padding, 0);
   content.addView(textView);
  }
  button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  buttonFrame.addView(button);
  content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  buttonFrame.addView(content);
  return buttonFrame;
 }

 private void snapshotState() {
  if (gameState.getPhase() != 2 && gameState.getPhase() != 5 && gameState.getPhase() != 6) {
   try {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    gameState.saveState(dos);
    savedState = baos.toByteArray();
   } catch (IOException e) {
    savedState = null;
   }
  }
 }

 private View createSeparator() {
  TextView separator = new TextView(host.context);
  separator.setBackgroundDrawable(new PaintDrawable(0x40ffffff));
  separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, host.dpToPx(1), 1.0f));
  return separator;
 }

 private float pinchDistance(MotionEvent me) {
  if (me.getPointerCount() < 2)
   return 0;
  float x = me.getX(0) - me.getX(1);
  float y = me.getY(0) - me.getY(1);
  return (float) Math.sqrt(x * x + y * y);
 }

 private Animation fadeInAnimation() {
  Animation a = new AlphaAnimation(0.0f, 1.0f);
  a.setDuration(250);
  a.setInterpolator(new LinearInterpolator());
  return a;
 }

 private Animation fadeOutAnimation() {
  Animation a = new AlphaAnimation(1.0f, 0.0f);
  a.setDuration(250);
  a.setInterpolator(new DecelerateInterpolator());
  return a;
 }

 public static String replaceFirstMatch(String str, String pattern, String t1) {
  int pos = str.indexOf(pattern);
  if (pos < 0)
   return str;
  return str.substring(0, pos) + t1 + str.substring(pos + pattern.length());
 }

 // Tries the selection strategies in turn, starting with the given stack type, until one finds a target.
 private int findBestMove(Point point, int start) {
  if (start == -1)
   start = 1;
  int type = start;
  while (true) {
   int next;
   int result;
   switch (type) {
   case 1:
    result = findClosestMove(point);
    next = 2;
    break;
   case 2:
    result = findClosestMoveOnSide(point);
    next = 3;
    break;
   case 3:
    result = findNextMove();
    next = 4;
    break;
   default:
    result = findNextMove();
    next = 1;
    break;
   }
   if (result != 100 || start == next)
    return result;
   type = next;
  }
 }

 private int findNextMove() {
  if (gameState.getVariant() == 2)
   return 100;
  StackTable stacks = gameState.getBoard();
  int i = stacks.midIndex;
  i = findMoveInRange(i, i + 1, 1);
  if (i == 100) {
   int last = stacks.lastIndex;
   i = findMoveInRange(last, last + 1, 1);
  }
  return i;
 }

 private int findClosestMove(Point point) {
  int best = 100;
  int bestDistance = -1;
  for (int column = 0; column < 7; column++) {
   if (gameState.isColumnPlayable(column)) {
    int index = gameState.cardIndexInColumn(column);
    int distance = Math.abs(board.createLabel(index, false).x - point.x);
    if (bestDistance < 0 || distance < bestDistance) {
     best = index;
     bestDistance = distance;
    }
   }
  }
  return best;
 }

 private int findClosestMoveOnSide(Point point) {
  int variant = gameState.getVariant();
  int best = 100;
  if (variant != 0) {
   int count = variant != 1 ? (variant != 2 ? 0 : 8) : 7;
   int separatorIndex = gameState.getBoard().separatorIndex;
   int bestDistance = -1;
   for (int n = 0; n < count; n++) {
    int index = separatorIndex + n;
    if (gameState.getBoard().getStack(index).size() > 0) {
     int distance = Math.abs(board.createLabel(index, false).x - point.x);
     if (bestDistance < 0 || distance <= bestDistance) {
      best = index;
      bestDistance = distance;
     }
    }
   }
  }
  return best;
 }

 private void handleSelectKey() {
  int phase = gameState.getPhase();
  if (phase == 0) {
   if (!drawerView.isDrawerOpen())
    drawerView.openDrawer(true);
  } else if (phase == 1) {
   advanceTurn(false);
  } else if (phase == 2) {
   resolveMove();
  }
 }

 private void resolveMove() {
  int phase = gameState.getPhase();
  if (phase != 2 && phase != 6)
   return;
  int selection = gameState.getSelected();
  int oldSelection = board.getStage();
  StackTable stacks = gameState.getBoard();
  boolean singleTurnMove = selection == stacks.midIndex && oldSelection == stacks.lastIndex && gameState.getHints().size() == 1;
  board.setFocused(true);
  gameState.handleTap(oldSelection, false);
  board.invalidatePile(selection);
  board.invalidatePile(oldSelection);
  if (oldSelection == 0)
   sound.playSound(5);
  stateOnKeyDown = 1;
  if (gameState.getPhase() == 5) {
   if (!settings.animations)
    sound.playSound(2);
   moveToFoundation(selection, oldSelection);
   return;
  }
  if (selection != oldSelection) {
   int stackType = gameState.getBoard().getStack(selection).getType();
   int newSelection = findBestMove(board.createLabel(selection, false), stackType);
   board.setStage(newSelection);
   if (gameState.getPhase() == 1 && !singleTurnMove && (!settings.animations || controlType == 0))
    sound.playSound(2);
  } else {
   sound.playSound(2);
  }
  snapshotState();
  board.setFocused(getControlType() == 1);
  board.clear();
  updateView();
  gameMenu.updateState();
 }

 private void redoMove() {
  if (gameState.getPhase() == 1) {
   Move[] redo = gameState.peekRedo();
   if (redo == null)
    return;
   Move move = redo[0];
   if (redo.length > 1)
    move.to = redo[1].from;
   final StackTable stacks = gameState.getBoard();
   final int src = move.from;
   if (src == stacks.lastIndex && move.to == stacks.midIndex && move.index < 0) {
    board.setFocused(true);
    Animator.AnimationListener listener = new HintCallback(this, stacks);
    if (settings.animations) {
     board.animateMove(stacks.midIndex, stacks.midIndex, false, listener);
    } else {
     sound.playSound(2);
     listener.onAnimationEnd(null);
    }
    return;
   }
   final int dst = move.to;
   board.setStage(src);
   gameState.selectCard(src, false);
   board.invalidatePile(src);
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(dst);
     gameState.handleTap(dst, false);
     board.redrawBoard(false);
     if (dst == 0)
      sound.playSound(5);
     if (gameState.getPhase() == 5) {
      moveToFoundation(src, dst);
      return;
     }
     int stackType = gameState.getBoard().getStack(src).getType();
     board.setStage(findBestMove(board.createLabel(src, false), stackType));
     board.clear();
     snapshotState();
     updateView();
     gameMenu.updateState();
    }
   };
   if (settings.animations) {
    board.animateMove(src, dst, false, listener);
   } else {
    sound.playSound(2);
    listener.onAnimationEnd(null);
   }
  }
 }

 private void undoMove() {
  int phase = gameState.getPhase();
  if (phase == 1) {
   Move[] undo = gameState.peekUndo();
   if (undo == null)
    return;
   Move move = undo[0];
   int dstStack = move.to;
   final int srcStack = move.from;
   StackTable stacks = gameState.getBoard();
   if (dstStack == stacks.midIndex && srcStack == stacks.lastIndex && move.index == -1) {
    gameState.beginMove(true);
    board.invalidatePile(stacks.midIndex);
    board.invalidatePile(stacks.lastIndex);
    Animator.AnimationListener listener = new AutoPlayCallback(this, stacks);
    if (settings.animations) {
     board.animateMove(stacks.lastIndex, stacks.midIndex, true, listener);
    } else {
     sound.playSound(2);
     listener.onAnimationEnd(null);
    }
    return;
   }
   board.setStage(dstStack);
   gameState.selectCard(dstStack, true);
   board.invalidatePile(dstStack);
   if (srcStack == stacks.midIndex)
    board.invalidatePile(srcStack);
   final Move secondMove = undo.length > 1 ? undo[1] : null;
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    private int target = srcStack;
    private Move nextMove = secondMove;

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(target);
     gameState.handleTap(target, true);
     board.redrawBoard(false);
     if (nextMove != null) {
      int temp = nextMove.to;
      target = nextMove.from;
      nextMove = null;
      board.setStage(temp);
      gameState.selectCard(temp, true);
      board.redrawBoard(false);
      if (settings.animations) {
       board.animateMove(temp, target, true, this);
      } else {
       onAnimationEnd(null);
      }
     } else {
      snapshotState();
      board.clear();
      updateView();
      gameMenu.updateState();
     }
    }
   };
   if (settings.animations) {
    board.animateMove(dstStack, srcStack, true, listener);
   } else {
    sound.playSound(2);
    listener.onAnimationEnd(null);
   }
  } else if (phase == 2) {
   final int targetCol = gameState.getSelected();
   int currentCol = board.getStage();
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(targetCol);
     resolveMove();
     updateView();
    }
   };
   if (settings.animations && currentCol != targetCol) {
    board.animateMove(currentCol, targetCol, false, listener);
   } else {
    listener.onAnimationEnd(null);
   }
  }
 }

 private void advanceTurn(final boolean silent) {
  final int oldSelection = board.getStage();
  final int stackType = gameState.getBoard().getStack(oldSelection).getType();
  if (stackType == 3 && gameState.getBoard().getStack(oldSelection).size() == 0) {
   final StackTable stacks = gameState.getBoard();
   if (gameState.canTurnBack() && stacks.getStack(stacks.lastIndex).size() > 0) {
    board.setFocused(true);
    Animator.AnimationListener listener = new ReplayCallback(this, stacks);
    if (settings.animations) {
     board.animateMove(stacks.midIndex, stacks.midIndex, false, listener);
    } else {
     if (controlType == 0)
      sound.playSound(2);
     listener.onAnimationEnd(null);
    }
   } else {
    board.setFocused(controlType == 1);
    board.refresh();
   }
   return;
  }
  gameState.selectCard(oldSelection, silent);
  board.invalidatePile(oldSelection);
  int phase = gameState.getPhase();
  if (phase == 6) {
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(0);
     gameState.handleTap(0, false);
     board.redrawBoard(false);
     sound.playSound(5);
     snapshotState();
     int newSelection = findBestMove(board.createLabel(oldSelection, false), stackType);
     board.setStage(newSelection);
     board.setFocused(getControlType() == 1);
     board.clear();
     if (!silent) {
      updateView();
      gameMenu.updateState();
     }
    }
   };
   if (settings.animations) {
    board.animateMove(oldSelection, 0, false, listener);
   } else {
    sound.playSound(2);
    listener.onAnimationEnd(null);
   }
   return;
  }
  SnapshotStack hints = gameState.getHints();
  if (hints.size() == 1) {
   Move hint = new Move(0, 0, 0);
   StackTable stacks = gameState.getBoard();
   hints.getAt(0, hint);
   if (hint.from == stacks.midIndex && hint.to == stacks.lastIndex) {
    final int target = hint.to;
    Animator.AnimationListener listener = new Animator.AnimationListener() {
     @Override
     public void onAnimationStart(Animator animator) {
     }

     @Override
     public void onAnimationEnd(Animator animator) {
      board.setStage(target);
      resolveMove();
     }
    };
    if (settings.animations) {
     board.animateMove(hint.from, hint.to, false, listener);
    } else {
     sound.playSound(2);
     listener.onAnimationEnd(null);
    }
    return;
   }
  }
  if (phase == 2)
   sound.playSound(1);
  board.clear();
  if (!silent)
   updateView();
 }

 private Dialog createMessageDialog(String message) {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  return new MessageDialog(host.context, themeId, message);
 }

 // The request carries the deal number masked with the current time plus a bit count as a check value.
 private void requestSolution(int dealNumber, int gameVariant, int gameType, final Dialog dialog) {
  StringBuffer sb = new StringBuffer().append(1).append(" ");
  int v = (int) (System.currentTimeMillis() % 1000000L);
  int u = dealNumber ^ 0xFFAFF ^ v;
  String vc = Integer.toString(v, 16);
  String uc = Integer.toString(u, 16);
  while (vc.length() < 5)
   vc = "0" + vc;
  while (uc.length() < 5)
   uc = "0" + uc;
  int z = 0;
  for (int m = u; m != 0; m >>>= 1) {
   if ((m & 1) != 0)
    z++;
  }
  final String msg = sb.append(uc).append(vc).append(gameVariant).append(gameType).append(z).toString();
  postThread = new Thread() {
   @Override
   public void run() {
    InputStream is = null;
    HttpURLConnection conn = null;
    OutputStreamWriter osw = null;
    try {
     conn = (HttpURLConnection) new URL("http://m.cardgames.example/solution/pyramid").openConnection();
     if (postThread != this) {
      return;
     }
     conn.setRequestMethod("POST");
     conn.setDoOutput(true);
     conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
     conn.setRequestProperty("User-Agent", host.getUserAgent());
     String payload = URLEncoder.encode(msg, "UTF-8");
     osw = new OutputStreamWriter(conn.getOutputStream());
     osw.write("data=" + payload);
     osw.flush();
     int rc = conn.getResponseCode();
     if (postThread != this) {
      return;
     }
     if (rc == HttpURLConnection.HTTP_OK) {
      is = conn.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      final String response = br.readLine();
      br.close();
      if (response.length() > 0 && !response.equals("0")) {
       Runnable runnable = new Runnable() {
        @Override
        public void run() {
         dialog.dismiss();
         createInfoDialog(settings.strings.getSolutionFoundText()).show();
         startNewGame(false, 0);
         Vector history = gameState.getHistory();
         StringTokenizer st = new StringTokenizer(response);
         int n = Integer.parseInt(st.nextToken());
         for (int i = 0; i < n; i++) {
          int from = Integer.parseInt(st.nextToken());
          int to = Integer.parseInt(st.nextToken());
          int card = Integer.parseInt(st.nextToken());
          history.add(new Move(from, to, card));
         }
         gameState.pause();
        }
       };
       drawerView.post(runnable);
      } else {
       Runnable runnable = new Runnable() {
        @Override
        public void run() {
         dialog.dismiss();
         createInfoDialog(settings.strings.getNoSolutionText()).show();
        }
       };
       post(runnable);
      }
     } else {
      Runnable runnable = new Runnable() {
       @Override
       public void run() {
        dialog.dismiss();
        createInfoDialog(settings.strings.getNoSolutionText()).show();
       }
      };
      post(runnable);
     }
    } catch (Exception e) {
     Runnable runnable = new Runnable() {
      @Override
      public void run() {
       dialog.dismiss();
       createInfoDialog(settings.strings.getConnectionErrorText()).show();
      }
     };
     post(runnable);
    } finally {
     if (is != null) {
      try {
       is.close();
      } catch (Exception e) {
      }
     }
     if (osw != null) {
      try {
       osw.close();
      } catch (Exception e) {
      }
     }
     if (conn != null) {
      try {
       conn.disconnect();
      } catch (Exception e) {
      }
     }
    }
   }
  };
  postThread.start();
 }

 private Animation createSlideInAnimation() {
  Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                                       -0.2f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                       Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
  a.setDuration(500);
  a.setInterpolator(new DecelerateInterpolator());
  return a;
 }

 private Animation createSlideOutAnimation() {
  Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                                       0.0f, Animation.RELATIVE_TO_PARENT, 0.2f,
                                       Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
  a.setDuration(500);
  a.setInterpolator(new DecelerateInterpolator());
  return a;
 }

 private void handleKey(int keyCode) {
  if (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
   undoMove();
   return;
  }
  if (keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
   redoMove();
   return;
  }
  if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
   if (!drawerView.isDrawerOpen())
    drawerView.openDrawer(true);
   return;
  }
  if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
   onMenuItemSelected(102, null);
   return;
  }
  if (board.setFocused(false))
   board.refresh();
  switch (keyCode) {
  case KeyEvent.KEYCODE_SPACE:
  case KeyEvent.KEYCODE_ENTER:
  case KeyEvent.KEYCODE_BUTTON_A:
  case KeyEvent.KEYCODE_NUMPAD_ENTER:
  case KeyEvent.KEYCODE_BUTTON_THUMBL:
  case KeyEvent.KEYCODE_BUTTON_THUMBR:
  case KeyEvent.KEYCODE_DPAD_CENTER:
   handleSelectKey();
   break;
  case KeyEvent.KEYCODE_ZOOM_IN: {
   float zoom = board.getZoom() + 0.05f;
   if (zoom > 1.0f)
    zoom = 1.0f;
   board.setZoom(zoom);
   break;
  }
  case KeyEvent.KEYCODE_ZOOM_OUT: {
   float zoom = board.getZoom() - 0.05f;
   if (zoom < 0.0f)
    zoom = 0.0f;
   board.setZoom(zoom);
   break;
  }
  case KeyEvent.KEYCODE_DPAD_UP:
   navigateUp();
   break;
  case KeyEvent.KEYCODE_DPAD_DOWN:
   navigateDown();
   break;
  case KeyEvent.KEYCODE_DPAD_LEFT:
   navigateLeft();
   break;
  case KeyEvent.KEYCODE_DPAD_RIGHT:
   navigateRight();
   break;
  default:
   break;
  }
 }

 private Intent getTwitterIntent() {
  String packageNames[] = {
      "com.twitter.android",
      "com.twidroid",
      "com.handmark.tweetcaster",
      "com.levelup.touiteur",
      "com.thedeck.android",
      "com.seesmic",
      "jp.r246.twicca"
  };
  Intent intent = new Intent(Intent.ACTION_SEND);
  intent.setType("text/plain");
  List<ResolveInfo> resInfo = host.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
  for (int pkgIdx = 0; pkgIdx < packageNames.length; pkgIdx += 1)
  {
   for (ResolveInfo info : resInfo) {
    String packageName = info.activityInfo.packageName;
    if (packageName != null && packageName.startsWith(packageNames[pkgIdx]))
    {
     intent.setPackage(packageName);
     return intent;
    }
   }
  }
  return null;
 }

 private void updateView() {
  int phase = gameState.getPhase();
  if (phase == 1) {
   if (touchEvents.size() > 0) {
    post(new Runnable() {
     @Override
     public void run() {
      while (touchEvents.size() > 0 && !board.getQueue().isRunning()) {
       MotionEvent event = (MotionEvent) touchEvents.remove(0);
       onTouchEvent(event);
       event.recycle();
      }
     }
    });
   }
  } else if (phase == 3) {
   if (drawerView.isDrawerOpen())
    drawerView.closeDrawer();
   snapshotState();
   touchEvents.removeAllElements();
   if (settings.gamesPlayed >= 0)
    settings.gamesPlayed += 1;
   if (shouldShowRatePrompt()) {
    createGameOverDialog(true).show();
    settings.gamesPlayed = -1;
   } else {
    createGameOverDialog(false).show();
   }
   sound.playSound(6);
   postSolvableGames();
   return;
  } else if (phase == 4) {
   restartGame();
   return;
  } else if (phase != 2) {
   return;
  }
  scheduleRefresh(false);
 }

 private int findMoveInRange(int from, int to, int step) {
  int phase = gameState.getPhase();
  if (phase == 1) {
   for (; from != to; from += step) {
    IntStack stack = gameState.getBoard().getStack(from);
    if (stack.size() > 0)
     return from;
    if (stack.getType() == 3 && gameState.canTurnBack())
     return from;
   }
   return 100;
  }
  if (phase == 2) {
   SnapshotStack hints = gameState.getHints();
   for (; from != to; from += step) {
    if (from == gameState.getSelected())
     return from;
    Move move = new Move(0, 0, 0);
    for (int j = 0; j < hints.size(); j++) {
     hints.getAt(j, move);
     if (move.to == from)
      return from;
    }
   }
  }
  return 100;
 }

 private int findMoveInRangeByRule(int from, int to, int step) {
  int phase = gameState.getPhase();
  if (phase == 1) {
   for (; from != to; from += step) {
    if (gameState.isColumnPlayable(from))
     return gameState.cardIndexInColumn(from);
   }
   return 100;
  }
  if (phase == 2) {
   SnapshotStack hints = gameState.getHints();
   Move move = new Move(0, 0, 0);
   for (; from != to; from += step) {
    if (gameState.isColumnPlayable(from)) {
     int index = gameState.cardIndexInColumn(from);
     if (index == gameState.getSelected())
      return index;
     for (int k = 0; k < hints.size(); k++) {
      hints.getAt(k, move);
      if (move.to == index)
       return index;
     }
    }
   }
  }
  return 100;
 }

 private void navigateDown() {
  final int phase = gameState.getPhase();
  if (phase == 0) {
   if (!drawerView.isDrawerOpen())
    drawerView.openDrawer(true);
   return;
  }
  int selection = board.getStage();
  int variant = gameState.getVariant();
  int stackType = gameState.getBoard().getStack(selection).getType();
  int separatorIndex = gameState.getBoard().separatorIndex;
  int z;
  if (variant == 0) {
   if (stackType == 1) {
    if (!drawerView.isDrawerOpen() && phase != 2)
     drawerView.openDrawer(true);
    return;
   }
   if (board.getSide() == 0)
    z = findMoveInRangeByRule(0, 7, 1);
   else
    z = findMoveInRangeByRule(6, -1, -1);
  } else if (variant == 1 && (stackType == 3 || stackType == 4)) {
   if (!gameState.hasSingleOpenPair()) {
    if (board.getSide() == 0)
     z = findMoveInRangeByRule(0, 7, 1);
    else
     z = findMoveInRangeByRule(6, -1, -1);
   } else {
    z = 100;
   }
   if (z == 100)
    z = findMoveInRange(separatorIndex, separatorIndex + 7, 1);
  } else if (variant == 1 || variant == 2) {
   if (stackType == 2) {
    if (!drawerView.isDrawerOpen() && phase != 2)
     drawerView.openDrawer(true);
    return;
   }
   if (stackType == 1) {
    if (phase == 1)
     z = findClosestMoveOnSide(board.createLabel(selection, false));
    else if (phase == 2)
     z = findMoveInRange(separatorIndex, variant == 2 ? separatorIndex + 8 : separatorIndex + 7, 1);
    else
     z = 100;
   } else {
    z = 100;
   }
  } else {
   z = 100;
  }
  if (z != 100) {
   final int target = z;
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(target);
     board.clear();
    }
   };
   if (settings.animations && phase == 2) {
    board.animateMove(selection, z, false, listener);
   } else {
    if (phase == 2)
     sound.playSound(1);
    listener.onAnimationEnd(null);
   }
  } else if (!drawerView.isDrawerOpen() && phase != 2) {
   drawerView.openDrawer(true);
  }
 }

 private void navigateLeft() {
  final int phase = gameState.getPhase();
  if (phase == 0)
   return;
  int selection = board.getStage();
  int stackType = gameState.getBoard().getStack(selection).getType();
  int z;
  if (stackType == 1) {
   if (gameState.hasSecondPairOpen() && board.getSide() == 0) {
    z = findMoveInRange(gameState.getBoard().lastIndex, gameState.getBoard().midIndex - 1, -1);
   } else {
    z = findMoveInRangeByRule(gameState.columnOf(selection) - 1, -1, -1);
    if (z == 100)
     z = findMoveInRangeByRule(6, -1, -1);
   }
  } else if (stackType == 2) {
   int end = gameState.getBoard().separatorIndex - 1;
   z = findMoveInRange(selection - 1, end, -1);
   if (z == 100) {
    int variant = gameState.getVariant();
    z = findMoveInRange(gameState.getBoard().separatorIndex + (variant != 1 ? 8 : 7) - 1, end, -1);
   }
  } else if (stackType == 3 && board.getSide() != 1) {
   z = 100;
  } else if (stackType == 3 || stackType == 4) {
   if (stackType == 3)
    z = findMoveInRange(selection + 1, gameState.getBoard().lastIndex + 1, 1);
   else
    z = 100;
   if (board.getSide() == 0)
    z = findMoveInRange(selection - 1, gameState.getBoard().midIndex - 1, -1);
   else if (z == 100 && gameState.hasSecondPairOpen())
    z = findMoveInRangeByRule(0, 7, 1);
  } else {
   z = 100;
  }
  if (z != 100) {
   final int target = z;
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(target);
     board.clear();
    }
   };
   if (settings.animations && phase == 2) {
    board.animateMove(selection, z, false, listener);
   } else {
    if (phase == 2)
     sound.playSound(1);
    listener.onAnimationEnd(null);
   }
  }
 }

 private void navigateRight() {
  final int phase = gameState.getPhase();
  if (phase == 0)
   return;
  int selection = board.getStage();
  int stackType = gameState.getBoard().getStack(selection).getType();
  int z;
  if (stackType == 1) {
   if (gameState.hasSecondPairOpen() && board.getSide() == 1) {
    z = findMoveInRange(gameState.getBoard().lastIndex, gameState.getBoard().midIndex - 1, -1);
   } else {
    z = findMoveInRangeByRule(gameState.columnOf(selection) + 1, 7, 1);
    if (z == 100)
     z = findMoveInRangeByRule(0, 7, 1);
   }
  } else if (stackType == 2) {
   int variant = gameState.getVariant();
   int end = gameState.getBoard().separatorIndex + (variant != 1 ? 8 : 7);
   z = findMoveInRange(selection + 1, end, 1);
   if (z == 100)
    z = findMoveInRange(gameState.getBoard().separatorIndex, end, 1);
  } else if (stackType == 3 && board.getSide() != 0) {
   z = 100;
  } else if (stackType == 3 || stackType == 4) {
   if (stackType == 3)
    z = findMoveInRange(selection + 1, gameState.getBoard().lastIndex + 1, 1);
   else
    z = 100;
   if (board.getSide() == 0) {
    if (z == 100 && gameState.hasSecondPairOpen())
     z = findMoveInRangeByRule(0, 7, 1);
   } else {
    z = findMoveInRange(selection - 1, gameState.getBoard().midIndex + 1, -1);
   }
  } else {
   z = 100;
  }
  if (z != 100) {
   final int target = z;
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(target);
     board.clear();
    }
   };
   if (settings.animations && phase == 2) {
    board.animateMove(selection, z, false, listener);
   } else {
    if (phase == 2)
     sound.playSound(1);
    listener.onAnimationEnd(null);
   }
  }
 }

 private void navigateUp() {
  final int phase = gameState.getPhase();
  if (phase == 0)
   return;
  int selection = board.getStage();
  int variant = gameState.getVariant();
  int stackType = gameState.getBoard().getStack(selection).getType();
  int z;
  if (variant == 0) {
   if (stackType == 1)
    z = findMoveInRange(gameState.getBoard().midIndex, gameState.getBoard().lastIndex + 1, 1);
   else
    z = 100;
  } else if (variant == 1 && stackType == 1) {
   z = findMoveInRange(gameState.getBoard().midIndex, gameState.getBoard().lastIndex + 1, 1);
  } else if (variant == 1 || variant == 2) {
   if (stackType == 2) {
    if (phase == 1)
     z = findClosestMove(board.createLabel(selection, false));
    else if (phase == 2)
     z = findMoveInRangeByRule(0, 7, 1);
    else
     z = 100;
    if (z == 100 && variant == 1)
     z = findMoveInRange(gameState.getBoard().midIndex, gameState.getBoard().lastIndex + 1, 1);
   } else {
    z = 100;
   }
  } else {
   z = 100;
  }
  if (z != 100) {
   final int target = z;
   Animator.AnimationListener listener = new Animator.AnimationListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
     board.setStage(target);
     board.clear();
    }
   };
   if (settings.animations && phase == 2) {
    board.animateMove(selection, z, false, listener);
   } else {
    if (phase == 2)
     sound.playSound(1);
    listener.onAnimationEnd(null);
   }
  }
 }

 // Asks for a rating once enough games were played with a good win ratio.
 private boolean shouldShowRatePrompt() {
  int played = settings.gamesPlayed;
  boolean show = !(played < 10 && played != -1);
  if (show) {
   int wins = 0;
   wins += gameState.getStats(0)[0];
   wins += gameState.getStats(1)[0];
   wins += gameState.getStats(2)[0];
   int losses = 0;
   losses += gameState.getStats(0)[1];
   losses += gameState.getStats(1)[1];
   losses += gameState.getStats(2)[1];
   int total = losses + wins;
   float ratio = (float) wins / total;
   show = (total >= 50 && ratio >= 0.15) || (wins >= 10 && ratio >= 0.35);
  }
  return show;
 }

 private synchronized void scheduleRefresh(boolean stop) {
  if (gameState.isClockOn() && gameState.getPhase() != 4) {
   RefreshTask task = null;
   if (stop) {
    refreshTask = null;
   } else if (refreshTask == null) {
    task = new RefreshTask();
    refreshTask = task;
   }
   if (task != null)
    host.timer.schedule(task, 1000L);
  }
 }

 private void postCampaignStats(int campaign) {
  long time = new Date().getTime();
  int n = 0;
  for (long k = time; k != 0L; k >>>= 1) {
   if ((k & 1L) != 0L)
    n += 1;
  }
  final String msg = new StringBuffer().append(1).append(" ").append(time).append(" ").append(getVersion()).append(" ")
      .append(campaign).append(" ").append(n).toString();
  Thread t = new Thread(new Runnable() {
   @Override
   public void run() {
    HttpURLConnection conn = null;
    OutputStreamWriter osw = null;
    try {
     conn = (HttpURLConnection) new URL("http://m.cardgames.example/campain/app.jsp").openConnection();
     conn.setRequestMethod("POST");
     conn.setDoOutput(true);
     conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
     conn.setRequestProperty("User-Agent", host.getUserAgent());
     String payload = URLEncoder.encode(msg, "UTF-8");
     osw = new OutputStreamWriter(conn.getOutputStream());
     osw.write("pyrApp=" + payload);
     osw.flush();
     conn.getResponseCode();
    } catch (Exception e) {
    } finally {
     if (osw != null)
      try {
       osw.close();
      } catch (Exception e) {
      }
     if (conn != null)
      try {
       conn.disconnect();
      } catch (Exception e) {
      }
    }
   }
  });
  t.start();
 }

 private void postSolvableGames() {
  if (Calendar.getInstance().get(Calendar.YEAR) > 2016)
   return;
  int gameLayout = gameState.getDeck().getNumber();
  int gameVariant = gameState.getVariant();
  if (gameLayout == 0)
   return;
  StackTable stacks = gameState.getBoard();
  if (stacks.getStack(0).size() != 52)
   return;
  int z = 0;
  for (int m = gameLayout; m != 0; m >>>= 1) {
   if ((m & 1) != 0)
    z += 1;
  }
  StringBuffer sb = new StringBuffer();
  sb.append(1).append(" ").append(gameVariant).append(" ").append(gameLayout);
  sb.append(" ").append(z + gameVariant);
  Vector history = gameState.getHistory();
  sb.append(" ").append(history.size());
  for (int i = 0; i < history.size(); i += 1) {
   Move move = (Move) history.elementAt(i);
   sb.append(" ").append(move.from).append(" ").append(move.to).append(" ").append(move.index);
  }
  final String msg = sb.toString();
  Thread t = new Thread(new Runnable() {
   @Override
   public void run() {
    HttpURLConnection conn = null;
    OutputStreamWriter osw = null;
    try {
     conn = (HttpURLConnection) new URL("http://m.cardgames.example/solvable_games.jsp").openConnection();
     conn.setRequestMethod("POST");
     conn.setDoOutput(true);
     conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
     conn.setRequestProperty("User-Agent", host.getUserAgent());
     String payload = URLEncoder.encode(msg, "UTF-8");
     osw = new OutputStreamWriter(conn.getOutputStream());
     osw.write("pyrgames=" + payload);
     osw.flush();
     conn.getResponseCode();
    } catch (Exception e) {
    } finally {
     if (osw != null)
      try {
       osw.close();
      } catch (Exception e) {
      }
     if (conn != null)
      try {
       conn.disconnect();
      } catch (Exception e) {
      }
    }
   }
  });
  t.start();
 }

 private void postRateResult(boolean rated) {
  long time = new Date().getTime();
  int n = 0;
  for (long k = time; k != 0L; k >>>= 1) {
   if ((k & 1L) != 0L)
    n += 1;
  }
  final String msg = new StringBuffer().append(1).append(" ").append(time).append(" ").append(getVersion()).append(" ")
      .append(rated ? 1 : 0).append(" ").append(n).toString();
  Thread t = new Thread(new Runnable() {
   @Override
   public void run() {
    HttpURLConnection conn = null;
    OutputStreamWriter osw = null;
    try {
     conn = (HttpURLConnection) new URL("http://m.cardgames.example/rate.jsp").openConnection();
     conn.setRequestMethod("POST");
     conn.setDoOutput(true);
     conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
     conn.setRequestProperty("User-Agent", host.getUserAgent());
     String payload = URLEncoder.encode(msg, "UTF-8");
     osw = new OutputStreamWriter(conn.getOutputStream());
     osw.write("pyrRate=" + payload);
     osw.flush();
     conn.getResponseCode();
    } catch (Exception e) {
    } finally {
     if (osw != null)
      try {
       osw.close();
      } catch (Exception e) {
      }
     if (conn != null)
      try {
       conn.disconnect();
      } catch (Exception e) {
      }
    }
   }
  });
  t.start();
 }

 public void resumeGame() {
  resumeRendering();
  board.onStart();
  if (gameState.getPhase() == 0) {
   Runnable runnable = new Runnable() {
    @Override
    public void run() {
     if (gameState.getPhase() == 0 && !drawerView.isDrawerOpen() && currentDialog == null && hasWindowFocus()) {
      drawerView.openDrawer(true);
     }
    }
   };
   drawerView.post(runnable);
  }
  StatsTracker.onResume();
 }

 public void showMenuIfIdle() {
  if (gameState.getPhase() == 0 && currentDialog == null &&
      hasWindowFocus() && drawerView.getDrawer() != null && !drawerView.isDrawerOpen()) {
   drawerView.openDrawer(true);
  }
 }

 public void saveToStore() {
  try {
   FileOutputStream store = host.context.openFileOutput(PREFERENCES_STORE, Context.MODE_PRIVATE);
   try {
    DataOutputStream dos = new DataOutputStream(store);
    dos.writeInt(11);
    settings.writeTo(dos);
    byte[] ss = savedState;
    if (ss != null) {
     dos.writeBoolean(true);
     dos.write(ss);
    } else {
     dos.writeBoolean(false);
    }
   } finally {
    store.close();
   }
  } catch (Exception e) {
  }
 }

 public void shareResult(int target, String subject, String body) {
  try {
   Intent intent;
   String uri;
   switch (target) {
   case 0:
    String query = "app_id=YOUR_FACEBOOK_APP_ID&link=" + URLEncoder.encode(settings.strings.getShareLink(target), "UTF-8");
    query = query + "&picture=" + URLEncoder.encode(settings.strings.getSharePicture(), "UTF-8");
    query = query + "&name=" + URLEncoder.encode(subject, "UTF-8");
    query = query + "&description=" + URLEncoder.encode(body, "UTF-8");
    query = query + "&show_error=true";
    query = query + "&redirect_uri=" + URLEncoder.encode("http://www.facebook.com", "UTF-8");
    uri = "http://www.facebook.com/dialog/feed?" + query;
    intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(uri));
    host.context.startActivity(Intent.createChooser(intent, settings.strings.getChooserTitle()));
    break;
   case 1:
    Intent tweetIntent = getTwitterIntent();
    if (tweetIntent == null) {
     uri = "text=" + URLEncoder.encode(body, "UTF-8");
     uri = "http://twitter.com/intent/tweet?" + uri;
     tweetIntent = new Intent(Intent.ACTION_VIEW);
     tweetIntent.setData(Uri.parse(uri));
    } else {
     tweetIntent.putExtra(Intent.EXTRA_TEXT, body);
    }
    host.context.startActivity(Intent.createChooser(tweetIntent, settings.strings.getChooserTitle()));
    break;
   case 2:
    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
    host.context.startActivity(Intent.createChooser(intent, settings.strings.getChooserTitle()));
    break;
   case 4:
    intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.setType("text/plain");
    host.context.startActivity(Intent.createChooser(intent, settings.strings.getChooserTitle()));
    break;
   }
  } catch (Exception e) {
  }
 }

 public void restartGame() {
  gameState.resumeFromRestore();
  board.setFocused(getControlType() == 1);
  board.setStage(findBestMove(new Point(0, 0), -1));
  updateView();
 }

 public void handleFocusChange(boolean hasFocus) {
  if (hasFocus) {
   if (gameState.getPhase() != 4 && gameState.getPhase() != 3) {
    updateView();
   }
  } else {
   scheduleRefresh(true);
  }
  if (!board.isReady())
   board.refresh();
 }

 public void showGameMenu() {
  View contentView = drawerView.getContent();
  drawerView.setContent(null);
  FrameLayout contentFrame = new FrameLayout(host.context);
  contentFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  contentFrame.addView(this);
  contentFrame.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  gameMenu = getGameMenu();
  drawerView.setContent(contentFrame);
  drawerView.setDrawer(gameMenu);
  requestFocus();
  resumeGame();
  Runnable checkUpdatesRunnable = new Runnable() {
   @Override
   public void run() {
    checkForUpdates();
   }
  };
  drawerView.postDelayed(checkUpdatesRunnable, 1000L);
 }

 public void closeMenu() {
  gameMenu.hide();
  board.onActivated();
 }

 public void releaseResources(boolean flag) {
  sound.release();
  board.releaseResources();
  host.timer.cancel();
 }

 public Dialog createInfoDialog(String message) {
  int border = host.dpToPx(10);
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      dismiss();
     }
    }
    return true;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (me.getAction() == MotionEvent.ACTION_UP)
     dismiss();
    return true;
   }
  };
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(message.subSequence(0, message.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(border, border, border, border);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  DialogFrame frame = new DialogFrame(host.context, host);
  frame.addView(label);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
   @Override
   public void onDismiss(DialogInterface di) {
    drawerView.openDrawer(true);
   }
  });
  return dialog;
 }

 @Override
 public void onMenuItemSelected(int menuItemId, View view) {
  if (board.getQueue().isRunning())
   return;
  if (menuItemId == -1) {
   checkRewardPrompt();
  } else if (menuItemId != 1 && menuItemId != 301) {
   if (menuItemId == 2) {
    gameState.newGame();
    int variant = gameState.getVariant();
    settings.apply(this);
    boolean stop = variant == 2 && gameState.getVariant() != 2;
    board.setPaused(stop);
    startNewGame(true, 0);
    StatsTracker.setPromptFinished(false);
   } else if (menuItemId == 402) {
    if (gameState.getPhase() != 0 && !settings.dontAsk) {
     getNewGameConfirmDialog().show();
    } else {
     gameState.newGame();
     int variant = gameState.getVariant();
     settings.apply(this);
     boolean stop = variant == 2 && gameState.getVariant() != 2;
     board.setPaused(stop);
     startNewGame(true, 0);
     StatsTracker.setPromptFinished(false);
    }
   } else if (menuItemId == 405) {
    numberDialog = new PickerDialog(host.context, host, this);
    numberDialog.show();
   } else if (menuItemId == 404) {
    startNewGame(false, 0);
    StatsTracker.setPromptFinished(false);
   } else if (menuItemId == 400 && !settings.dontAsk) {
    getQuitGameConfirmDialog().show();
   } else if (menuItemId != 0 && menuItemId != 400) {
    if (menuItemId == 401) {
     updateView();
    } else if (menuItemId == 403) {
     if (Build.MODEL != null && Build.MODEL.equals("Nexus One"))
      host.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     host.context.finish();
    } else if (menuItemId == 502) {
     int number = numberDialog.getGameNumber();
     settings.gameNumber = number;
     if (settings.solvableOnly && !gameState.isSolvable(number, settings.variant)) {
      getNotSolvableDialog().show();
     } else {
      gameState.newGame();
      int variant = gameState.getVariant();
      settings.apply(this);
      boolean stop = variant == 2 && gameState.getVariant() != 2;
      board.setPaused(stop);
      startNewGame(true, number);
      StatsTracker.setPromptFinished(false);
     }
    } else if (menuItemId == -2) {
     gameState.newGame();
     int variant = gameState.getVariant();
     settings.apply(this);
     boolean stop = variant == 2 && gameState.getVariant() != 2;
     board.setPaused(stop);
     startNewGame(true, settings.gameNumber);
     StatsTracker.setPromptFinished(false);
    } else if (menuItemId == -22) {
     settings.nextGameNumber();
     if (settings.solvableOnly && !gameState.isSolvable(settings.gameNumber, settings.variant)) {
      getNotSolvableDialog().show();
     } else {
      gameState.newGame();
      int variant = gameState.getVariant();
      settings.apply(this);
      boolean stop = variant == 2 && gameState.getVariant() != 2;
      board.setPaused(stop);
      startNewGame(true, settings.gameNumber);
     }
    } else if (menuItemId == 102) {
     getNewGameDialog().show();
     StatsTracker.onNewGameDialog();
    } else if (menuItemId == 107) {
     Dialog dialog = getStatisticsDialog();
     dialog.show();
     currentDialog = dialog;
    } else if (menuItemId == 106) {
     Dialog dialog = getOptionsDialog();
     dialog.show();
     currentDialog = dialog;
    } else if (menuItemId == 108) {
     Move hint = new Move(0, 0, 0);
     SnapshotStack hints = gameState.findHints();
     StackTable stacks = gameState.getBoard();
     if (hints.size() > 0) {
      // number of cards moved by each hint, counted from the top of its source stack
      int[] counts = new int[hints.size()];
      for (int i = 0; i < hints.size(); i++) {
       hints.getAt(i, hint);
       if (hint.from == hint.to && hint.from == stacks.midIndex)
        break;
       IntStack stack = gameState.getBoard().getStack(hint.from);
       for (int z = stack.size() - 1; z >= 0; z--) {
        if (hint.index == stack.get(z)) {
         counts[i] = stack.size() - z;
         break;
        }
       }
      }
      Animator.AnimationListener listener = new Animator.AnimationListener() {
       @Override
       public void onAnimationStart(Animator animator) {
       }

       @Override
       public void onAnimationEnd(Animator animator) {
        updateView();
       }
      };
      board.animateMoves(hints, counts, listener);
      return;
     }
     getNoMovesDialog().show();
    } else if (menuItemId == 32) {
     final Dialog dialog = createMessageDialog(settings.strings.getSearchingText());
     dialog.show();
     post(new Runnable() {
      @Override
      public void run() {
       if (!dialog.isShowing())
        return;
       if (!StatsTracker.requestReward(new RewardManager.Callback() {
        @Override
        public void onResult(boolean granted) {
         if (granted) {
          requestSolution(gameState.getDeck().getNumber(), gameState.getVariant(), 0, dialog);
         } else {
          dialog.dismiss();
         }
        }
       })) {
        if (StatsTracker.getInstance().getState() == 1) {
         requestSolution(gameState.getDeck().getNumber(), gameState.getVariant(), 1, dialog);
        } else {
         dialog.dismiss();
         createInfoDialog(settings.strings.getConnectionErrorText()).show();
        }
       }
      }
     });
    } else if (menuItemId == 132) {
     getSolutionConfirmDialog().show();
    } else if (menuItemId == 109) {
     Dialog dialog = getHelpDialog();
     dialog.show();
     currentDialog = dialog;
    } else if (menuItemId == 103) {
     if (Build.MODEL != null && Build.MODEL.equals("Nexus One"))
      host.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
     host.context.finish();
    } else if (menuItemId == 118) {
     undoMove();
    } else if (menuItemId == 119) {
     redoMove();
    } else if (menuItemId == 201) {
     settings.apply(this);
     snapshotState();
     if (gameState.getPhase() == 0) {
      board.setPaused(true);
     }
     board.setMode(settings.pilesSide);
     board.invalidateTextures();
     board.setBackStyle(settings.backStyle);
     currentDialog = null;
     board.redrawBoard(false);
     updateView();
    } else if (menuItemId == 11) {
     getAboutDialog().show();
    }
   } else {
    gameState.newGame();
    int variant = gameState.getVariant();
    settings.apply(this);
    boolean stop = variant == 2 && gameState.getVariant() != 2;
    board.setPaused(stop);
    snapshotState();
    board.redrawBoard(true);
    updateView();
   }
  } else {
   if (menuItemId == 301) {
    snapshotState();
   }
   currentDialog = null;
  }
 }

 public Dialog createGameOverDialog(boolean showRate) {
  int border = host.dpToPx(10);
  final AnimatedFlipper flipper = new AnimatedFlipper(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (currentDialog != null) {
     boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
     if (topBarMenu)
      currentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     else
      currentDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
   }
  };
  final View page2 = createGameOverButtons(flipper);
  final Button okButton = (Button) page2.findViewById(1);
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     int action = event.getAction();
     if (action == KeyEvent.ACTION_DOWN) {
      if (flipper.getCurrentView() == page2) {
       okButton.setPressed(true);
      }
     } else if (action == KeyEvent.ACTION_UP) {
      if (flipper.getCurrentView() == page2) {
       okButton.setPressed(false);
       okButton.performClick();
      } else {
       dismiss();
      }
     }
     return true;
    }
    return super.dispatchKeyEvent(event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (!super.dispatchTouchEvent(me) && me.getAction() == MotionEvent.ACTION_UP)
     dismiss();
    return true;
   }
  };
  LinearLayout page1 = new LinearLayout(host.context);
  page1.setOrientation(LinearLayout.VERTICAL);
  String pageLabel = settings.strings.getGameOverText();
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(pageLabel.subSequence(0, pageLabel.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(border, border, border, border);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  page1.addView(label);
  if (gameState.isClockOn()) {
   String timeLabel = replaceFirstMatch(settings.strings.getTimeText(1), "\u0002", AbstractScreen.formatTime(gameState.getElapsedSeconds(), false));
   TextView timeView = new TextView(host.context);
   timeView.setTextColor(Color.WHITE);
   timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
   timeView.setText(timeLabel.subSequence(0, timeLabel.length()));
   timeView.setTypeface(Typeface.DEFAULT);
   timeView.setPadding(border, 0, border, border);
   timeView.setGravity(Gravity.CENTER);
   timeView.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
   page1.addView(timeView);
  }
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  // a new deal is offered when the last chosen game number is not the one just played
  boolean newDeal = settings.gameNumber != gameState.getDeck().getNumber();
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 23) {
     try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=" + host.context.getPackageName()));
      host.context.startActivity(intent);
     } catch (Exception e) {}
    } else if (v.getId() == 17) {
     flipper.showNext();
    } else if (v.getId() == 2) {
     pendingAction = newDeal ? 2 : -22;
     dialog.dismiss();
    }
   }
  };
  if (newDeal) {
   page1.addView(createMenuButton(host.context, settings.strings.getNewDealLabel(), buttonBg, buttonSize, 2, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
  } else {
   page1.addView(createMenuButton(host.context, settings.strings.getNextDealLabel(), buttonBg, buttonSize, 2, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
  }
  if (!host.tvMode) {
   page1.addView(createMenuButton(host.context, settings.strings.getShareLabel(), buttonBg, buttonSize, 17, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
   if (showRate) {
    page1.addView(createMenuButton(host.context, settings.strings.getRateLabel(), buttonBg, buttonSize, 23, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
   }
  }
  final DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(page1);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout base1 = new LinearLayout(host.context);
  base1.setGravity(Gravity.CENTER);
  base1.addView(frame);
  flipper.addView(base1);
  flipper.addView(page2);
  dialog.setContentView(flipper);
  pendingAction = -1;
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
   @Override
   public void onDismiss(DialogInterface di) {
    onMenuItemSelected(-1, frame);
    currentDialog = null;
    if (pendingAction == -1) {
     if (!drawerView.isDrawerOpen())
      drawerView.openDrawer(true);
    } else {
     onMenuItemSelected(pendingAction, frame);
    }
   }
  });
  currentDialog = dialog;
  return dialog;
 }

 public Dialog createUpdateDialog(String version, final boolean mandatory, final String updateUrl) {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     if (event.getAction() == KeyEvent.ACTION_UP && !mandatory)
      dismiss();
     return true;
    }
    return super.dispatchKeyEvent(event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (!super.dispatchTouchEvent(me) && me.getAction() == MotionEvent.ACTION_UP && !mandatory)
     dismiss();
    return true;
   }
  };
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  String labelText = mandatory ? settings.strings.getMandatoryUpdateText() : settings.strings.getUpdateText();
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  mainLayout.addView(label);
  LinearLayout buttonLayout = new LinearLayout(host.context);
  buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 1) {
     dialog.dismiss();
    } else if (v.getId() == 2) {
     dialog.dismiss();
     Intent intent = new Intent(Intent.ACTION_VIEW);
     intent.setData(Uri.parse(updateUrl));
     host.context.startActivity(intent);
     if (mandatory)
      host.context.finish();
    } else if (v.getId() == 3) {
     host.context.finish();
    }
   }
  };
  if (mandatory) {
   buttonLayout.addView(createMenuButton(host.context, settings.strings.getExitLabel(), buttonBg, buttonSize, 3, 0, listener, Gravity.CENTER), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
   buttonLayout.addView(createMenuButton(host.context, settings.strings.getUpdateLabel(), buttonBg, buttonSize, 2, 0, listener, Gravity.CENTER), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  } else {
   buttonLayout.addView(createMenuButton(host.context, settings.strings.getLaterLabel(), buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
   buttonLayout.addView(createMenuButton(host.context, settings.strings.getUpdateLabel(), buttonBg, buttonSize, 2, 0, listener, Gravity.CENTER), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  }
  mainLayout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(mainLayout);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  return dialog;
 }

 public Dialog getAboutDialog() {
  int border = host.dpToPx(10);
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      dismiss();
     }
    }
    return true;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (me.getAction() == MotionEvent.ACTION_UP)
     dismiss();
    return true;
   }
  };
  String labelText = replaceFirstMatch(host.context.getResources().getString(GroupResourceIds.aboutText), "\u0001", getVersion());
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(border, border, border, border);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  final DialogFrame frame = new DialogFrame(host.context, host);
  frame.addView(label);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
   @Override
   public void onDismiss(DialogInterface di) {
    onMenuItemSelected(-1, frame);
   }
  });
  return dialog;
 }

 public Dialog getAppOfferDialog() {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     if (event.getAction() == KeyEvent.ACTION_UP) {
      StatsTracker.onAppOfferAnswered(false);
      postCampaignStats(0);
      dismiss();
     }
     return true;
    }
    return super.dispatchKeyEvent(event);
   }
  };
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  String labelText = settings.strings.getAppOfferText();
  labelText = replaceFirstMatch(labelText, "\u0001", "Backgammon");
  labelText = replaceFirstMatch(labelText, "\u0002", host.context.getResources().getString(GroupResourceIds.appName));
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  mainLayout.addView(label);
  new LinearLayout(host.context).setOrientation(LinearLayout.HORIZONTAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 1) {
     StatsTracker.onAppOfferAnswered(false);
     postCampaignStats(0);
     dialog.dismiss();
     StatsTracker.setPromptFinished(true);
    } else if (v.getId() == 28) {
     StatsTracker.onAppOfferAnswered(true);
     postCampaignStats(1);
     try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=com.obvora.backgammon"));
      host.context.startActivity(intent);
     } catch (Exception e) {}
     dialog.dismiss();
    } else if (v.getId() == 4) {
     StatsTracker.onAppOfferDeclined();
     postCampaignStats(2);
     dialog.dismiss();
     StatsTracker.setPromptFinished(true);
    }
   }
  };
  mainLayout.addView(createMenuButton(host.context, settings.strings.getInstallLabel(), buttonBg, buttonSize, 28, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  mainLayout.addView(createMenuButton(host.context, settings.strings.getNeverLabel(), buttonBg, buttonSize, 4, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  mainLayout.addView(createMenuButton(host.context, settings.strings.getNotNowLabel(), buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(mainLayout);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  return dialog;
 }

 public int getControlType() {
  return controlType;
 }

 public KeyboardView getGameMenu() {
  System.gc();
  return new KeyboardView(host.context, host, drawerView, this);
 }

 public Dialog getHelpDialog() {
  return new HelpDialog(host.context);
 }

 public Dialog getNewGameConfirmDialog() {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     if (event.getAction() == KeyEvent.ACTION_UP) {
      dismiss();
      PyramidGameView.this.onMenuItemSelected(102, null);
     }
     return true;
    }
    return super.dispatchKeyEvent(event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (!super.dispatchTouchEvent(me)) {
     if (me.getAction() == MotionEvent.ACTION_UP)
      dismiss();
    }
    return true;
   }
  };
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  String labelText = settings.strings.getNewGameConfirmText();
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  mainLayout.addView(label);
  LinearLayout buttonLayout = new LinearLayout(host.context);
  buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 1) {
     dialog.dismiss();
     onMenuItemSelected(102, null);
    } else if (v.getId() == 2) {
     dialog.dismiss();
     onMenuItemSelected(2, null);
    }
   }
  };
  View actionButton = createMenuButton(host.context, settings.strings.getChooseGameLabel(), buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  actionButton = createMenuButton(host.context, settings.strings.getRandomGameLabel(), buttonBg, buttonSize, 2, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  mainLayout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout layout = new LinearLayout(host.context);
  layout.setOrientation(LinearLayout.VERTICAL);
  View separator = createSeparator();
  layout.addView(separator);
  CheckRow checkRow = createCheckRow(settings.strings.getDontAskText(), settings.strings.getDontAskHint(), false, false, true, 0);
  layout.addView(checkRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  checkRow.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    settings.dontAsk = isChecked;
   }
  });
  layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  mainLayout.addView(layout);
  DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(mainLayout);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  return dialog;
 }

 public Dialog getNewGameDialog() {
  return new MenuDialog(host.context, host, this);
 }

 public Dialog getNoMovesDialog() {
  int border = host.dpToPx(10);
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
     if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      dismiss();
     }
    }
    return true;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (me.getAction() == MotionEvent.ACTION_UP)
     dismiss();
    return true;
   }
  };
  String labelText = settings.strings.getNoMovesText();
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(border, border, border, border);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  DialogFrame frame = new DialogFrame(host.context, host);
  frame.addView(label);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
   @Override
   public void onDismiss(DialogInterface di) {
    drawerView.openDrawer(true);
   }
  });
  return dialog;
 }

 public Dialog getNotSolvableDialog() {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     if (event.getAction() == KeyEvent.ACTION_UP) {
      dismiss();
      PyramidGameView.this.onMenuItemSelected(405, null);
     }
     return true;
    }
    return super.dispatchKeyEvent(event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (!super.dispatchTouchEvent(me)) {
     if (me.getAction() == MotionEvent.ACTION_UP)
      dismiss();
    }
    return true;
   }
  };
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  String labelText = settings.strings.getNotSolvableText();
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  mainLayout.addView(label);
  LinearLayout buttonLayout = new LinearLayout(host.context);
  buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 1) {
     dialog.dismiss();
     onMenuItemSelected(405, null);
    } else if (v.getId() == 2) {
     dialog.dismiss();
     onMenuItemSelected(-2, null);
    }
   }
  };
  View actionButton = createMenuButton(host.context, settings.strings.getChooseGameLabel(), buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  actionButton = createMenuButton(host.context, settings.strings.getPlayAnywayLabel(), buttonBg, buttonSize, 2, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  mainLayout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(mainLayout);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  return dialog;
 }

 public Settings getOptions() {
  return settings;
 }

 public OptionsDialog getOptionsDialog() {
  return new OptionsDialog(host.context, this);
 }

 public Point getPointerPressedPoint() {
  return new Point(pointerPressed.x, pointerPressed.y);
 }

 public long getPointerPressedTime() {
  return pointerPressedTime;
 }

 public Dialog getQuitGameConfirmDialog() {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     if (event.getAction() == KeyEvent.ACTION_UP) {
      dismiss();
      PyramidGameView.this.onMenuItemSelected(102, null);
     }
     return true;
    }
    return super.dispatchKeyEvent(event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (!super.dispatchTouchEvent(me)) {
     if (me.getAction() == MotionEvent.ACTION_UP)
      dismiss();
    }
    return true;
   }
  };
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  String labelText = settings.strings.getQuitConfirmText();
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  mainLayout.addView(label);
  LinearLayout buttonLayout = new LinearLayout(host.context);
  buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 1) {
     dialog.dismiss();
     onMenuItemSelected(102, null);
    } else if (v.getId() == 0) {
     dialog.dismiss();
     onMenuItemSelected(0, null);
    }
   }
  };
  View actionButton = createMenuButton(host.context, settings.strings.getChooseGameLabel(), buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  actionButton = createMenuButton(host.context, settings.strings.getEndGameLabel(), buttonBg, buttonSize, 0, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  mainLayout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout layout = new LinearLayout(host.context);
  layout.setOrientation(LinearLayout.VERTICAL);
  View separator = createSeparator();
  layout.addView(separator);
  CheckRow checkRow = createCheckRow(settings.strings.getDontAskText(), settings.strings.getDontAskHint(), false, false, true, 0);
  layout.addView(checkRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  checkRow.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    settings.dontAsk = isChecked;
   }
  });
  layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  mainLayout.addView(layout);
  DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(mainLayout);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  return dialog;
 }

 public Dialog getRateDialog() {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     if (event.getAction() == KeyEvent.ACTION_UP) {
      StatsTracker.onRateDeclined();
      postRateResult(false);
      dismiss();
     }
     return true;
    }
    return super.dispatchKeyEvent(event);
   }
  };
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  String labelText = replaceFirstMatch(settings.strings.getRateText(), "\u0001", host.context.getResources().getString(GroupResourceIds.appName));
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  mainLayout.addView(label);
  new LinearLayout(host.context).setOrientation(LinearLayout.HORIZONTAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 1) {
     StatsTracker.onRateDeclined();
     postRateResult(false);
     dialog.dismiss();
    } else if (v.getId() == 23) {
     StatsTracker.onRated();
     postRateResult(true);
     try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      String uri = "market://details?id=" + host.context.getPackageName();
      intent.setData(Uri.parse(uri));
      host.context.startActivity(intent);
     } catch (Exception e) {}
     dialog.dismiss();
    }
   }
  };
  String buttonLabel = replaceFirstMatch(settings.strings.getRateLabel(), "\u0001", host.context.getResources().getString(GroupResourceIds.appName));
  View actionButton = createMenuButton(host.context, buttonLabel, buttonBg, buttonSize, 23, 0, listener, Gravity.CENTER_VERTICAL);
  mainLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  actionButton = createMenuButton(host.context, settings.strings.getNotNowLabel(), buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER_VERTICAL);
  mainLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(mainLayout);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
   @Override
   public void onDismiss(DialogInterface di) {
    StatsTracker.setPromptFinished(true);
   }
  });
  return dialog;
 }

 public Dialog getSolutionConfirmDialog() {
  int themeId = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme;
  final Dialog dialog = new Dialog(host.context, themeId) {
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
     if (event.getAction() == KeyEvent.ACTION_UP)
      dismiss();
     return true;
    }
    return super.dispatchKeyEvent(event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    if (!super.dispatchTouchEvent(me)) {
     if (me.getAction() == MotionEvent.ACTION_UP)
      dismiss();
    }
    return true;
   }
  };
  LinearLayout mainLayout = new LinearLayout(host.context);
  mainLayout.setOrientation(LinearLayout.VERTICAL);
  String labelText = settings.strings.getSolutionConfirmText();
  TextView label = new TextView(host.context);
  label.setTextColor(Color.WHITE);
  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
  label.setText(labelText.subSequence(0, labelText.length()));
  label.setTypeface(Typeface.DEFAULT);
  label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
  label.setGravity(Gravity.CENTER);
  label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
  mainLayout.addView(label);
  LinearLayout buttonLayout = new LinearLayout(host.context);
  buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
  Bitmap buttonBg = host.iconSheet;
  CardSize buttonSize = host.iconCellSize;
  View.OnClickListener listener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (v.getId() == 1) {
     dialog.dismiss();
    } else if (v.getId() == 32) {
     dialog.dismiss();
     onMenuItemSelected(32, null);
    }
   }
  };
  View actionButton = createMenuButton(host.context, settings.strings.getCancelLabel(), buttonBg, buttonSize, 1, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  actionButton = createMenuButton(host.context, settings.strings.getShowSolutionLabel(), buttonBg, buttonSize, 32, 0, listener, Gravity.CENTER);
  buttonLayout.addView(actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
  mainLayout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  DialogFrame frame = new DialogFrame(host.context, host) {
   @Override
   public boolean dispatchTouchEvent(MotionEvent me) {
    super.dispatchTouchEvent(me);
    return true;
   }
  };
  frame.addView(mainLayout);
  frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  LinearLayout baseLayout = new LinearLayout(host.context) {
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    if (topBarMenu)
     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
     dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  };
  baseLayout.setGravity(Gravity.CENTER);
  baseLayout.addView(frame);
  dialog.setContentView(baseLayout);
  return dialog;
 }

 public SoundPlayer getSound() {
  return sound;
 }

 static Settings getSettings(PyramidGameView view) {
  return view.settings;
 }

 static SoundPlayer getSoundOf(PyramidGameView view) {
  return view.sound;
 }

 static void saveStateFor(PyramidGameView view) {
  view.snapshotState();
 }

 static void refreshViewOf(PyramidGameView view) {
  view.updateView();
 }

 public int getStateOnKeyDown() {
  return stateOnKeyDown;
 }

 public StatsDialog getStatisticsDialog() {
  return new StatsDialog(host.context, this);
 }

 public String getVersion() {
  String version = "";
  try {
   PackageInfo pi = host.context.getPackageManager().getPackageInfo(host.context.getPackageName(), 0);
   version = pi.versionName;
  } catch (Exception e) {
  }
  return version;
 }

 public int getVersionCode() {
  int version = 0;
  try {
   PackageInfo pi = host.context.getPackageManager().getPackageInfo(host.context.getPackageName(), 0);
   version = pi.versionCode;
  } catch (Exception e) {
  }
  return version;
 }

 /*
  * 0 = nothing restored
  * 1 = only settings
  * 2 = settings and game
  */
 public int loadSavedGame() {
  int status = 0, storeVer;
  DataInputStream dis;
  try {
   FileInputStream store = host.context.openFileInput(PREFERENCES_STORE);
   try {
    dis = new DataInputStream(store);
    storeVer = dis.readInt();
    if (storeVer < 3)
     return 0;
    settings.readFrom(dis, storeVer);
    status = 1;
    if (dis.readBoolean()) {
     gameState.restoreState(dis, storeVer);
     snapshotState();
     status = 2;
    }
    dis.close();
   } finally {
    store.close();
   }
  } catch (Exception e) {
  }
  return status;
 }

 @Override
 public void onViewReady() {
  board.loadTextures();
 }

 @Override
 public void onDrawFrame(GL10 gl) {
  this.board.drawFrame(gl);
  if (this.firstFrame)
  {
   post(new Runnable() {
    @Override
    public void run() {
     ((FrameLayout) getParent()).removeViewAt(1);
     updateView();
    }
   });
   this.firstFrame = false;
  }
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  if (this.board.getQueue().isRunning())
   return true;
  this.stateOnKeyDown = gameState.getPhase();
  if (keyCode == KeyEvent.KEYCODE_BACK) {
   handleBackKey();
   return true;
  }
  if (keyCode == KeyEvent.KEYCODE_MENU) {
   return false;
  }
  this.controlType = 0;
  handleKey(keyCode);
  return true;
 }

 @Override
 public boolean onKeyUp(int keyCode, KeyEvent event) {
  if (this.board.getQueue().isRunning()) {
   this.board.skipAnimations();
   return true;
  }
  if (keyCode == KeyEvent.KEYCODE_MENU) {
   return false;
  }
  return true;
 }

 @Override
 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  this.host.setScreenSize(w, h);
  this.board.checkSize(w, h);
  if (this.currentDialog != null) {
   if (this.currentDialog instanceof StatsDialog) {
    ((StatsDialog) this.currentDialog).updateLayout();
   }
   if (this.currentDialog instanceof OptionsDialog) {
    ((OptionsDialog) this.currentDialog).updateLayout();
   }
   if (this.currentDialog instanceof HelpDialog) {
    ((HelpDialog) this.currentDialog).updateLayout();
   }
  }
  if (this.host.statusBarMode != 2 && !this.host.isFullScreenOnly()) {
   if (this.host.statusBarMode == 0) {
    this.host.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   } else if (this.host.statusBarMode == 1 && w < h) {
    this.host.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
   } else {
    this.host.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
  } else {
   this.host.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
 }

 @Override
 public void onSurfaceChanged(GL10 gl, int width, int height) {
  this.board.onSurfaceChanged(gl, width, height);
 }

 @Override
 public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  this.board.onSurfaceCreated(gl, config);
 }

 @Override
 public boolean onTouchEvent(MotionEvent me) {
  this.controlType = 1;
  int action = me.getAction() & MotionEvent.ACTION_MASK;
  // while animations run, only the press, the last move and the release are queued for later
  if (this.board.getQueue().isRunning()) {
   this.board.skipAnimations();
   switch (action) {
   case MotionEvent.ACTION_DOWN:
    touchEvents.setSize(0);
    touchEvents.add(MotionEvent.obtain(me));
    multiTouch = false;
    break;
   case MotionEvent.ACTION_UP:
    if (touchEvents.size() > 0) {
     touchEvents.setSize(1);
     touchEvents.add(MotionEvent.obtain(me));
    }
    multiTouch = false;
    break;
   case MotionEvent.ACTION_MOVE:
    if (touchEvents.size() == 1) {
     touchEvents.add(MotionEvent.obtain(me));
    } else if (touchEvents.size() == 2) {
     touchEvents.setSize(1);
     touchEvents.add(MotionEvent.obtain(me));
    }
    break;
   case MotionEvent.ACTION_CANCEL:
    touchEvents.setSize(0);
    break;
   case MotionEvent.ACTION_POINTER_DOWN:
    touchEvents.setSize(0);
    multiTouch = true;
    break;
   case MotionEvent.ACTION_POINTER_UP:
    touchEvents.setSize(0);
    break;
   }
   return true;
  }
  if (touchEvents.size() > 0) {
   MotionEvent previousEvent = (MotionEvent) this.touchEvents.lastElement();
   if (me.getEventTime() > previousEvent.getEventTime()) {
    touchEvents.add(MotionEvent.obtain(me));
    return true;
   }
  }
  if (multiTouch) {
   if (action != MotionEvent.ACTION_DOWN) {
    if (action == MotionEvent.ACTION_UP)
     multiTouch = false;
    return true;
   }
   multiTouch = false;
  }
  int x = (int) me.getX();
  int y = (int) me.getY();
  switch (action) {
  case MotionEvent.ACTION_DOWN:
   pointerPressedTime = System.currentTimeMillis();
   this.pointerPressed.x = x;
   this.pointerPressed.y = y;
   onTouchDown(x, y);
   touchMode = 0;
   break;
  case MotionEvent.ACTION_UP:
   if (touchMode == 0)
    onTouchUp(x, y);
   touchMode = 0;
   break;
  case MotionEvent.ACTION_MOVE:
   if (touchMode == 1 && me.getPointerCount() == 2) {
    if (System.currentTimeMillis() - pinchStartTime > 100L) {
     touchMode = 2;
     if (board.isDragging())
      sound.playSound(2);
     board.stopDrag();
     board.setFocused(true);
     board.returnCards(pointerPressed.x, pointerPressed.y);
     board.refresh();
    }
   } else if (touchMode == 2 && me.getPointerCount() == 2) {
    float curDist = pinchDistance(me);
    if (curDist > 10.0f) {
     float h = (curDist - this.pinchStartDistance) / this.host.metrics.scale;
     this.board.setZoom(this.pinchStartScale + h);
    }
   } else if (touchMode == 0) {
    onTouchDrag(x, y);
   }
   break;
  case MotionEvent.ACTION_CANCEL:
   if (board.isDragging())
    sound.playSound(2);
   board.stopDrag();
   board.setFocused(true);
   board.returnCards(pointerPressed.x, pointerPressed.y);
   board.refresh();
   break;
  case MotionEvent.ACTION_POINTER_DOWN:
   if (me.getPointerCount() == 2) {
    pinchStartDistance = pinchDistance(me);
    pinchStartTime = System.currentTimeMillis();
    if (pinchStartDistance > 10.0f) {
     touchMode = 1;
     pinchStartScale = board.getZoom();
    }
   }
   break;
  case MotionEvent.ACTION_POINTER_UP:
   if (touchMode == 2)
    touchMode = 3;
   else
    touchMode = 0;
   break;
  }
  return true;
 }

 @Override
 public void onWindowFocusChanged(boolean f) {
  handleFocusChange(f);
 }

 public boolean handleBackKey() {
  if (gameState.getPhase() == 0) {
   if (Build.MODEL != null && Build.MODEL.equals("Nexus One"))
    host.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   host.context.finish();
  } else {
   undoMove();
  }
  return true;
 }

 public void onPauseGame() {
  if (drawerView.isDrawerOpen())
   drawerView.setDrawerOpen(false);
  scheduleRefresh(true);
  board.cancelAnimations();
  saveToStore();
  pauseRendering();
  board.onStop();
  StatsTracker.onPause();
 }

 public void onTouchDown(int x, int y) {
  int phase = gameState.getPhase();
  if (phase != 0 && phase != 1 && phase != 2)
   return;
  if (phase == 1) {
   int stackIdx = board.hitTest(x, y, true);
   if (stackIdx == 100) {
    board.setFocused(true);
    board.refresh();
    return;
   }
   int nearestStack = findMoveInRange(stackIdx, stackIdx + 1, 1);
   if (nearestStack != 100 && nearestStack != 0) {
    board.setStage(nearestStack);
    board.setFocused(false);
    board.onPointerPressed(x, y);
    board.refresh();
   } else {
    board.setFocused(true);
    board.refresh();
   }
  }
 }

 public void onTouchDrag(int x, int y) {
  Point p = getPointerPressedPoint();
  int idx = board.hitTest(p.x, p.y, true);
  if (idx != 100) {
   if (gameState.getBoard().getStack(idx).size() > 0 && idx >= 1
       && (Math.abs(x - p.x) > host.touchSlop * 5.0f || Math.abs(y - p.y) > host.touchSlop * 5.0f)) {
    board.onPointerDragged(x, y);
   } else {
    board.stopDrag();
    board.refresh();
   }
  } else {
   board.stopDrag();
  }
 }

 public void onTouchUp(int x, int y) {
  board.stopDrag();
  int phase = gameState.getPhase();
  final int selection = gameState.getSelected();
  if (phase == 0) {
   if (System.currentTimeMillis() - getPointerPressedTime() < 350L)
    handleSelectKey();
  } else if (phase == 1) {
   int oldSelection = board.getStage();
   int newSelection = board.hitTest(x, y, false);
   Point pp = getPointerPressedPoint();
   int index = board.hitTest(pp.x, pp.y, true);
   if (index == 0)
    index = 100;
   if (index == 100) {
    // a horizontal swipe outside the cards undoes or redoes, a short tap opens the menu
    int dx = x - pp.x;
    int dy = y - pp.y;
    int d = Math.min(board.getViewWidth(), board.getViewHeight());
    if (Math.abs(dx) > d / 5 && Math.abs(dy * 100 / dx) < 60) {
     if (System.currentTimeMillis() - getPointerPressedTime() < 500L) {
      if (dx > 0)
       redoMove();
      else
       undoMove();
     }
    } else if (System.currentTimeMillis() - pointerPressedTime < 300L && Math.abs(y - pointerPressed.y) < 15 && !drawerView.isDrawerOpen()) {
     drawerView.openDrawer(true);
    }
    return;
   }
   if (newSelection == 100) {
    board.setFocused(true);
    board.returnCards(pp.x, pp.y);
    board.refresh();
    if (gameState.getBoard().getStack(index).size() > 0)
     sound.playSound(2);
    return;
   }
   if (index != oldSelection) {
    board.setStage(index);
    oldSelection = index;
   }
   if (oldSelection == newSelection) {
    if (newSelection == board.hitTest(x, y, true) && System.currentTimeMillis() - getPointerPressedTime() < 300L) {
     advanceTurn(false);
     if (gameState.getPhase() == 1 && oldSelection != gameState.getBoard().midIndex) {
      board.setFocused(true);
      board.returnCards(pp.x, pp.y);
      board.refresh();
      if (index != 100 && gameState.getBoard().getStack(index).size() > 0)
       sound.playSound(2);
     }
    } else if (gameState.getPhase() == 1) {
     board.setFocused(true);
     board.returnCards(pp.x, pp.y);
     board.refresh();
     if (index != 100 && gameState.getBoard().getStack(index).size() > 0)
      sound.playSound(2);
    }
    return;
   }
   if (gameState.getBoard().getStack(oldSelection).size() == 0) {
    board.setFocused(true);
    board.returnCards(pp.x, pp.y);
    board.refresh();
    return;
   }
   // a king is removed alone by dropping it on the foundation or the waste
   if (gameState.getDeck().getCard(gameState.getBoard().getStack(oldSelection).peek()).rank == 13) {
    if (newSelection != 0 && newSelection != gameState.getBoard().lastIndex) {
     sound.playSound(2);
     board.setFocused(true);
     board.returnCards(pp.x, pp.y);
     board.refresh();
    } else {
     advanceTurn(false);
    }
    return;
   }
   boolean shouldCancelClaim;
   if (oldSelection == gameState.getBoard().midIndex && newSelection == gameState.getBoard().lastIndex) {
    gameState.selectCard(oldSelection, false);
    SnapshotStack hints = gameState.getHints();
    if (hints.size() == 1) {
     StackTable stacks = gameState.getBoard();
     Move hint = new Move(0, 0, 0);
     hints.getAt(0, hint);
     shouldCancelClaim = hint.from == stacks.midIndex && hint.to == stacks.lastIndex;
    } else {
     shouldCancelClaim = false;
    }
    gameState.handleTap(oldSelection, false);
   } else {
    if (oldSelection == gameState.getBoard().lastIndex && newSelection == gameState.getBoard().midIndex
        && gameState.getBoard().getStack(newSelection).size() == 0 && gameState.canTurnBack()) {
     board.setStage(newSelection);
     advanceTurn(false);
     return;
    }
    shouldCancelClaim = false;
   }
   int nearestStack;
   if (shouldCancelClaim) {
    advanceTurn(false);
    nearestStack = 100;
   } else {
    advanceTurn(false);
    if (gameState.getHand().size() != 0) {
     nearestStack = findMoveInRange(newSelection, newSelection + 1, 1);
     if (nearestStack == 100)
      resolveMove();
    } else {
     sound.playSound(2);
     nearestStack = 100;
    }
   }
   if (nearestStack != 100) {
    final int target = nearestStack;
    final int source = oldSelection;
    Animator.AnimationListener listener = new Animator.AnimationListener() {
     @Override
     public void onAnimationStart(Animator animator) {
     }

     @Override
     public void onAnimationEnd(Animator animator) {
      board.setStage(target);
      if (gameState.getPhase() == 2) {
       board.invalidatePile(source);
       board.invalidatePile(target);
      }
      resolveMove();
     }
    };
    if (settings.animations)
     board.animateMove(oldSelection, nearestStack, false, listener);
    else
     listener.onAnimationEnd(null);
   } else {
    board.setFocused(true);
    board.returnCards(pp.x, pp.y);
    board.refresh();
   }
  } else if (phase == 2) {
   if (board.hitTest(x, y, false) == selection) {
    resolveMove();
   } else {
    int stackIdx = board.hitTest(x, y, false);
    final int nearestStack = findMoveInRange(stackIdx, stackIdx + 1, 1);
    if (nearestStack != 100) {
     Animator.AnimationListener listener = new Animator.AnimationListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
       board.setStage(nearestStack);
       board.invalidatePile(selection);
       board.invalidatePile(nearestStack);
       resolveMove();
      }
     };
     if (settings.animations) {
      board.animateMove(selection, nearestStack, false, listener);
     } else {
      listener.onAnimationEnd(null);
     }
    } else if (board.hitTest(x, y, false) != 100) {
     undoMove();
    }
   }
  }
 }

 private class MessageDialog extends Dialog implements View.OnClickListener {
  private Button okButton;

  public MessageDialog(Context context, int themeId, String message) {
   super(context, themeId);
   LinearLayout layout = new LinearLayout(context);
   layout.setOrientation(LinearLayout.HORIZONTAL);
   layout.setGravity(Gravity.CENTER);
   TextView label = new TextView(context);
   label.setTextColor(Color.WHITE);
   label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
   label.setText(message.subSequence(0, message.length()));
   label.setTypeface(Typeface.DEFAULT);
   label.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
   label.setGravity(Gravity.CENTER);
   label.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
   layout.addView(label);
   ViewGroup button = createMenuButton(context, null, host.iconSheet, host.iconCellSize, 34, 0, this, Gravity.CENTER);
   okButton = (Button) button.getChildAt(0);
   layout.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   DialogFrame frame = new DialogFrame(context, host);
   frame.addView(layout);
   frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   LinearLayout base = new LinearLayout(context) {
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
     super.onSizeChanged(w, h, oldw, oldh);
     boolean topBarMenu = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
     if (topBarMenu)
      MessageDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     else
      MessageDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
   };
   base.setGravity(Gravity.CENTER);
   base.addView(frame);
   setContentView(base);
   setOnDismissListener(new DialogInterface.OnDismissListener() {
    @Override
    public void onDismiss(DialogInterface dialog) {
     postThread = null;
    }
   });
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
   int action = event.getAction();
   if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (okButton != null)) {
    if (action == KeyEvent.ACTION_DOWN) {
     okButton.setPressed(true);
    } else if (action == KeyEvent.ACTION_UP) {
     okButton.setPressed(false);
     okButton.performClick();
    }
    return true;
   }
   return super.dispatchKeyEvent(event);
  }

  @Override
  public void onClick(View v) {
   dismiss();
  }
 }

 private class HelpDialog extends Dialog
 implements View.OnClickListener
 {
  private final CommandBar commandBar;
  private final WebView webView;

  public HelpDialog(Context context)
  {
   super(context, SetResourceIds.helpTheme);
   this.commandBar = new CommandBar(PyramidGameView.this.host.context, PyramidGameView.this.host, PyramidGameView.this.settings.strings.getHelpTitle());
   this.commandBar.setBackgroundDrawable(PyramidGameView.this.host.backgroundDrawable);
   this.commandBar.addLeftButton(PyramidGameView.this.host.context, "", 1, 0, this);
   this.commandBar.addRightButton(PyramidGameView.this.host.context, "", 11, 0, null);
   this.commandBar.setCommandListener(PyramidGameView.this);

   this.webView = PyramidGameView.this.host.createWebView(context);
   this.webView.loadUrl(PyramidGameView.this.settings.strings.getHelpUrl());
   this.webView.setBackgroundColor(Color.TRANSPARENT);
   this.webView.setId(62000);
   this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
   this.webView.setWebViewClient(new WebViewClient()
   {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
     if (url.indexOf("mailto:") != -1) {
      String address = url.indexOf('?') != -1 ? url.substring(0, url.indexOf('?')) : url;
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(address));
      intent.putExtra(Intent.EXTRA_SUBJECT, PyramidGameView.this.settings.strings.getFeedbackSubject());
      PyramidGameView.this.host.context.startActivity(Intent.createChooser(intent, PyramidGameView.this.settings.strings.getChooserTitle()));
     } else if (url.indexOf("privacy") != -1) {
      if (PyramidGameView.this.host.tvMode)
       return false;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("http://www.cardgames.example/privacy"));
      PyramidGameView.this.host.context.startActivity(intent);
     }
     return true;
    }
   });

   this.webView.getSettings().setDefaultFontSize(PyramidGameView.this.host.webFontSize);
   PyramidGameView.this.host.styleView(this.webView);
   this.commandBar.setContent(this.webView);

   setContentView(this.commandBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  // Places the dialog window exactly over the game view.
  private void placeOverView() {
   int[] location = new int[2];

   if (!PyramidGameView.this.host.isFullScreenOnly())
    PyramidGameView.this.getLocationOnScreen(location);
   else {
    PyramidGameView.this.getLocationInWindow(location);
   }
   WindowManager.LayoutParams params = getWindow().getAttributes();
   params.width = PyramidGameView.this.getWidth();
   params.height = PyramidGameView.this.getHeight();
   params.x = location[0];
   params.y = location[1];
   params.gravity = Gravity.LEFT | Gravity.TOP;
   params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
   getWindow().setAttributes(params);
  }

  public void updateLayout()
  {
   this.commandBar.setBackgroundDrawable(PyramidGameView.this.host.backgroundDrawable);
   placeOverView();
  }

  @Override
  public void onClick(View v)
  {
   if (v.getId() == 1)
   {
    if (this.webView.canGoBack()) {
     this.webView.goBack();
     return;
    }
    dismiss();
    PyramidGameView.this.onMenuItemSelected(1, v);
   }
  }

  @Override
  protected void onStart()
  {
   placeOverView();
  }
 }
}
