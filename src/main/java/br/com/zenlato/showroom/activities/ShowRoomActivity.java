/*
 * Runs a 3D TV showroom on jPCT: an octagonal set whose panels show a serie's title and features,
 * with that serie's TV model turning in front of the camera. Touches, buttons and child-activity
 * results set executionState and the motion flags on the UI thread. The GL renderer reads them
 * each frame to play serie changes and the turn into and out of a two-TV comparison, then draws.
 * Each serie's model is loaded into tvList on first use and reused after that, and the neighbours
 * of the current serie are kept ready in tv_previous and tv_next. The first instance to size its
 * surface builds the world and textures and becomes master, and later instances copy its fields in
 * onCreate. A tutorial, stepped through TutorialState, overlays hints until the tutorial3D
 * preference is stored.
 */
package br.com.zenlato.showroom.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.zenlato.showroom.R;
import br.com.zenlato.showroom.data.Feature;
import br.com.zenlato.showroom.data.Serie;
import br.com.zenlato.showroom.utils.CustomDialog;
import br.com.zenlato.showroom.utils.Global;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.Virtualizer;
import com.threed.jpct.World;
import com.threed.jpct.util.AAConfigChooser;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ShowRoomActivity extends Activity {

    /**
     * The screen's mode, read by onDrawFrame on every frame and set by input handlers and activity
     * results. COMPARECHOICE1 to 3 tell onActivityResult which compare choice a COMPARE result
     * answers. ANIMATION2, ANIMATION3, CHANGETV, CHANGETV_NEXT and CHANGETV_PREVIOUS are
     * transitions that last several frames.
     */
    public enum ExecutionState {
        MAINMENU, TVDISPLAY, TVSPEC, COMPARECHOICE1, COMPARISON, COMPARECHOICE2,
        COMPARECHOICE3, COMPARISONSPEC, ANIMATION1, ANIMATION2, ANIMATION3, ANIMATION4, CHANGETV, CHANGETV_NEXT, CHANGETV_PREVIOUS, RASCENE,
        MAINDIFFERENCES
    }

    /**
     * Tutorial steps in order. skipTutorial advances by ordinal, so the order of the constants is
     * the order of the steps. END, the last constant, means no tutorial is running.
     */
    public enum TutorialState {
        TOUCH_TV, DRAG_TV, TOUCH_ARROWS, TOUCH_FEATURES, TOUCH_MENU, END
    }

    /**
     * The first instance whose GL surface was sized, set at the end of the first world setup;
     * nothing here sets it back to null. While it is set, new instances copy its fields in
     * onCreate and skip loading textures and building the world.
     */
    private static ShowRoomActivity master = null;

    private static final int VIEW_AR = 1;
    private static final int COMPARE = 2;
    private static final int SPECIFICATIONS = 3;
    private static final int TEC_SPECIFICATIONS = 5;
    private static final int MAIN_DIFFERENCES = 6;

    /**
     * One slot per serie, in the order of Global's serie list. A slot stays null until
     * buildTvSerie loads that serie's model, and the same Object3D array is returned on every
     * later request.
     */
    public ArrayList<Object3D[]> tvList;

    // User Interface variables
    public static ViewFlipper flipper;
    public int click;
    public AnimationDrawable iconAnimation;
    private CustomDialog dialog;
    public static ImageView icon;
    private LinearLayout.LayoutParams lp;
    public static ImageButton previousBorder;
    public static ImageButton previous;
    public static ImageButton next;
    public static ImageButton nextBorder;
    private GLSurfaceView mGLView;
    private View overlayView;
    private ViewFlipper tutorialFlipper;
    private LinearLayout tutorialLayout;
    private TextView tutorialText;
    /**
     * -1 when next was tapped during TOUCH_ARROWS, 1 for previous, 0 otherwise. The END step
     * replays that tap and then resets the value to 0.
     */
    int tutorialSideArrowTouched;
    private ProgressDialog progressDialog;

    // Values
    private ExecutionState executionState;
    public TutorialState tutorialState;

    // Objects
    private FrameBuffer fb = null;
    public World world = null;
    /**
     * The set's parts in model order; onSurfaceChanged lists what each index shows.
     * showFeaturePopup compares touches against indices 6 to 17, so the model needs at least 18
     * parts.
     */
    public Object3D[] hexagon;
    /**
     * tv is the model in the single view and on the left in comparison. tv_previous and tv_next
     * hold the neighbouring series' models, so an arrow tap swaps one in without loading it.
     */
    public Object3D[] tv;
    public Object3D[] compareTV;
    public Object3D[] tv_next;
    public Object3D[] tv_previous;
    private RGBColor back = new RGBColor(50, 50, 100);

    // Camera movements
    private HashMap<String, float[]> camera_positions = new HashMap<String, float[]>();

    // Objetcs movement
    private SimpleVector tv_position1 = new SimpleVector(0.1792f, -1.435f,
            4.733f);
    /**
     * The *_other_ positions are used for every serie whose name does not contain LM9500. They
     * differ from the plain positions only in y: -1.400 against -1.435.
     */
    private SimpleVector tv_other_position1 = new SimpleVector(0.1792f, -1.400f,
            4.733f);
    private SimpleVector tv_position2 = new SimpleVector(-2.480f, -1.435f,
            4.035f);
    private SimpleVector tv_other_position2 = new SimpleVector(-2.480f, -1.400f,
            4.035f);
    private SimpleVector compareTV_position = new SimpleVector(2.480f, -1.435f,
            4.035f);
    private SimpleVector compareTV_other_position = new SimpleVector(2.480f,
            -1.400f, 4.035f);
    /**
     * Rotations in radians about X, Y and Z, applied by setObjectPosition. angulation1 adds a -15°
     * turn about Y for the single view, while angulation2 has no Y turn and is used in comparison.
     */
    private float[] angulation1 = { (float) Math.toRadians(270),
            (float) Math.toRadians(-15), 0 };
    private float[] angulation2 = { (float) Math.toRadians(270), 0, 0 };
    public float transition1_angle = 0;
    /**
     * transition2_angle and transition3_angle count the degrees turned so far in ANIMATION2 and
     * ANIMATION3. Each transition runs only while its counter is below angle2, so the counter must
     * be reset to 0 before a transition starts.
     */
    public float transition2_angle = 0;
    /**
     * Total turn of a transition in degrees, and also the set's initial yaw. With the step sizes
     * chosen in onDrawFrame, the counter lands on it exactly.
     */
    public float angle2 = 33.75f;
    public float transition3_angle = 0;
    public float transition4_angle = 0;
    /**
     * Scale change per frame in fadeIn and fadeOut. From scale 2, fadeOut shrinks seven times,
     * from 1.74 down to 0.18, and ends on the eighth frame, when 0.18 - 0.26 is not above zero.
     */
    final float vFade = 0.26f;

    // TV movements
    public boolean isTVRotate = true;
    /**
     * isTVMoving is set once a drag passes the threshold, and it stops the automatic turn.
     * isTVtouch is set when a down event hits the TV and lets the following move events turn it.
     * ACTION_UP clears all four flags.
     */
    public boolean isTVMoving = false;
    public boolean isTVtouch = false;

    // Compare TV movements
    public boolean isCompareTVRotate = true;
    public boolean isCompareTVMoving = false;
    public boolean isCompareTVtouch = false;
    /**
     * False from onResume until onSurfaceChanged sets it again. While it is false, Back in the
     * single view does not leave the screen.
     */
    public boolean isResumed = false;
    /**
     * Marks the second phase of CHANGETV. It is false on the first frame, which places the new
     * model, and true while the model grows back to full size.
     */
    public boolean isTVChanged = false;

    // Series
    private Serie tv1Serie, tv2Serie;

    // User preferences
    public SharedPreferences settings;

    /**
     * The activity closes itself instead of restoring when it is recreated with saved state, so
     * the scene is never restored from a bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.executionState = ExecutionState.MAINMENU;
        this.tutorialState = TutorialState.END;

        if (Global.DEBUG_MODE) {
            Log.d(Global.TAG, "onCreate ShowRoomActivity");
            Global.logHeap(ShowRoomActivity.class);
        }

        // Every instance field of the first instance is copied, including the world, the hexagon
        // parts, the framebuffer and the current TV, so the scene is not rebuilt. Fields assigned
        // below (tvList, tv1Serie, the GL view, renderer, views, settings and the progress dialog)
        // replace the copied values. executionState, set just above, is overwritten by the
        // master's value.
        if (master != null) {
            copy(master);
        }

        super.onCreate(savedInstanceState);

        // tvList is filled with one null per serie so that set(position) in buildTvSerie has a
        // slot at every index. Giving the ArrayList a capacity alone would leave it empty.
        this.tvList = new ArrayList<Object3D[]>(Global.getSerieList(this)
                .getSeries().size());
        for (int i = 0; i < Global.getSerieList(this).getSeries().size(); i++)
            tvList.add(null);

        // The serie shown first comes from the launching intent's serie_name extra.
        this.tv1Serie = Global.getSerieList(this).getSerieByName(
                getIntent().getStringExtra("serie_name"));

        // The view uses GLES 2 with an anti-aliasing config chooser. The renderer is created
        // before any model is loaded, because buildTvSerie reads its virtualizer.
        mGLView = new GLSurfaceView(getApplication());
        mGLView.setEGLContextClientVersion(2);
        mGLView.setEGLConfigChooser(new AAConfigChooser(mGLView));

        renderer = new MyRenderer();
        mGLView.setRenderer(renderer);
        setContentView(mGLView);

        // Set interface layouts
        overlayView = View.inflate(this, R.layout.overlay, null);
        addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flipper = (ViewFlipper) overlayView.findViewById(R.id.viewFlipper);
        tutorialFlipper = (ViewFlipper) overlayView.findViewById(R.id.tutorialFlipper);
        // These buttons live in the overlay. They are kept in static fields, shared with any other
        // instance, and reassigned on every onCreate.
        previous = (ImageButton) findViewById(R.id.changeTV_previous);
        next = (ImageButton) findViewById(R.id.changeTV_next);
        tutorialLayout = (LinearLayout) findViewById(R.id.tutorialLayout);
        tutorialText = (TextView) findViewById(R.id.tutorialText);
        icon = (ImageView) overlayView.findViewById(R.id.icon);
        // Layout params of the tutorial icon, reused by showTutorial to move the icon by setting
        // its margins.
        lp = (LinearLayout.LayoutParams) icon.getLayoutParams();

        // tutorialState is reset because the copy from the master may have brought a tutorial step
        // along. onSurfaceChanged starts the tutorial if the preference shows it was never
        // finished.
        this.tutorialState = TutorialState.END;

        // Get User Preferences
        settings = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        // UI
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled. It stays open until onDrawFrame first draws in TVDISPLAY
        // or COMPARISON.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progressdialog);

        // Touch handling for the GL view. A down event records x and hit-tests the scene, a move
        // turns whichever TV the down event hit, and an up event clears all drag state.
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // xpos anchors the drag: each move measures its offset from this point, not from
                // the previous move.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    xpos = event.getX();
                    showFeaturePopup(event);
                } else if(event.getAction() == MotionEvent.ACTION_MOVE &&
                		isTVtouch && (executionState == ExecutionState.TVDISPLAY || 
                		executionState ==ExecutionState.COMPARISON) &&
                		(tutorialState == TutorialState.DRAG_TV ||
                		tutorialState == TutorialState.END)){
                	
                	float xd = event.getX() - xpos;
                    // A move shorter than 2.5% of the screen width is ignored until a drag has
                    // begun, so a tap does not turn the TV. On a display 1080 pixels wide that is
                    // 27 pixels. Once moving, the threshold no longer applies.
                    if (Math.abs(xd) < getWindowManager()
                            .getDefaultDisplay().getWidth() * 0.025
                            && !isTVMoving)
                        return true;
                    isTVMoving = true;
                    // touchTurn holds the turn already applied in this drag, so each event adds
                    // only the difference and the total is -xd/100 radians. For example, at xd =
                    // 30 the TV turns -0.3, and at xd = 50 it turns a further -0.2.
                    tv[0].rotateY(xd / -100 - touchTurn);
                    touchTurn = xd / -100f;
                    
                } else if(event.getAction() == MotionEvent.ACTION_MOVE &&
                		isCompareTVtouch && executionState ==ExecutionState.COMPARISON && 
                		tutorialState == TutorialState.END){
                	
                	float xd = event.getX() - xpos;
                    if (Math.abs(xd) < getWindowManager()
                            .getDefaultDisplay().getWidth() * 0.025
                            && !isCompareTVMoving)
                        return true;
                    isCompareTVMoving = true;
                    // The same incremental turn for the right-hand TV, allowed only in COMPARISON
                    // after the tutorial. A down event marks at most one of the two TVs, so the
                    // shared xpos and touchTurn serve whichever TV is being dragged.
                    compareTV[0].rotateY(xd / -100 - touchTurn);
                    touchTurn = xd / -100f;
                    
                } else if(event.getAction() == MotionEvent.ACTION_UP){
                	
                	// Finishing a real drag during DRAG_TV advances the tutorial to TOUCH_ARROWS;
                	// a tap without a drag leaves the step unchanged.
                	if(tutorialState == TutorialState.DRAG_TV && isTVMoving){
                		tutorialState = TutorialState.TOUCH_ARROWS;
                		showTutorial();
                	}
                	isTVMoving = false;
                	isTVtouch = false;
                	isCompareTVMoving = false;
                	isCompareTVtouch = false;
                	// xpos -1 and touchTurn 0 mean no drag is in progress.
                	xpos = -1;
                    touchTurn = 0;                	
                }
                return true;
            }            
        };

        mGLView.setOnTouchListener(gestureListener);
        
    }
    
    // Tutorial
    public void skipTutorial(View v){
    	
    	// Advances one step by ordinal. Skipping from TOUCH_MENU into END stores tutorial3D, so
    	// the tutorial is not started again at launch. From END nothing happens, because state_pos
    	// then equals the number of states.
    	int state_pos = this.tutorialState.ordinal();
    	state_pos++;
    	TutorialState[] states = TutorialState.values();
    	
    	if(state_pos < states.length){
    		this.tutorialState = states[state_pos];
    		
    		if(state_pos == states.length-1)
    			this.settings.edit().putBoolean("tutorial3D", true).commit();
    		
    		this.showTutorial();
    	}
    	
    }
    /**
     * Shows the UI for the current tutorial step. Both screen positions are computed before the
     * switch, so fb, tv and hexagon[7] must already exist, which holds only after onSurfaceChanged
     * has set up the scene.
     */
    public void showTutorial(){
    	
    	SimpleVector sv_tv = Interact2D.projectCenter3D2D(fb, this.tv[0]);
    	SimpleVector sv_feature = Interact2D.projectCenter3D2D(fb, this.hexagon[7]);
    	
    	switch(this.tutorialState){
    	
    	case TOUCH_TV:
    		
    		tutorialFlipper.setDisplayedChild(1);
    		tutorialText.setText(getResources().getString(R.string.tutorial_touch_tv));
    		tutorialLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    		tutorialLayout.setVisibility(View.VISIBLE);
    		// The margins centre the icon horizontally on the TV's projected centre and put its
    		// bottom edge at that point. With a 100-pixel icon and the TV centre at (540, 900),
    		// the margins are 490 left and 800 top.
    		lp.setMargins((int) (sv_tv.x-lp.width/2),
            		(int) (sv_tv.y-lp.height), 0, 0);            		
    		icon.setLayoutParams(lp);
    		icon.setVisibility(View.VISIBLE);
    				
            // The touch animation is created and started only once. Later steps replace the
            // background and iconAnimation themselves.
            if(iconAnimation == null){
            	icon.setBackgroundResource(R.drawable.touch_animation);
                iconAnimation = (AnimationDrawable) icon.getBackground();
                iconAnimation.start();
            }
            
    		break;
    		
    	case DRAG_TV:
    		
    		iconAnimation.stop();
    		tutorialText.setText(getResources().getString(R.string.tutorial_drag_tv));
    		
    		lp.setMargins((int) (sv_tv.x-lp.width/2),
            		(int) (sv_tv.y-lp.height), 0, 0);            		
    		icon.setLayoutParams(lp);
    		icon.setVisibility(View.VISIBLE);
    		icon.setBackgroundResource(R.drawable.swipe_animation);
    		
    		iconAnimation = (AnimationDrawable) icon.getBackground();
            iconAnimation.start();
            
    		break;
    		
    	case TOUCH_ARROWS:
    		
    		icon.setVisibility(View.INVISIBLE);
    		iconAnimation.stop();
    		
    		tutorialText.setText(getResources().getString(R.string.tutorial_touch_arrows));
    		
    		// iconAnimation ends up holding the next button's drawable. TOUCH_FEATURES stops that
    		// animation and resets both button images.
    		previous.setImageResource(R.drawable.previousbutton_animation);    		
    		iconAnimation = (AnimationDrawable) previous.getDrawable();
            iconAnimation.start();    		
    		
    		next.setImageResource(R.drawable.nextbutton_animation);
    		iconAnimation = (AnimationDrawable) next.getDrawable();
            iconAnimation.start();    		
            
    		break;
    		
    	case TOUCH_FEATURES:
    		
    		iconAnimation.stop();
    		previous.setImageResource(R.drawable.previous_button);
    		next.setImageResource(R.drawable.next_button);
    		
    		tutorialText.setText(getResources().getString(R.string.tutorial_touch_features));
    		
    		// The icon is raised only a quarter of its height, so it overlaps the panel it points
    		// at. hexagon[7] is the panel showing feature 1 of the left serie.
    		lp.setMargins((int) (sv_feature.x-lp.width/2),
            		(int) (sv_feature.y-lp.height/4), 0, 0);            		
    		icon.setLayoutParams(lp);
    		icon.setVisibility(View.VISIBLE);
    		icon.setBackgroundResource(R.drawable.touch_animation);
    		iconAnimation = (AnimationDrawable) icon.getBackground();
            iconAnimation.start();
            
    		break;
    	    		
    	case TOUCH_MENU:
    		
    		icon.setVisibility(View.INVISIBLE);
    		iconAnimation.stop();    		
    		
    		tutorialText.setText(getResources().getString(R.string.tutorial_touch_menu));
    		
    		// The menu button's background must be an AnimationDrawable for this cast to succeed.
    		Button menu = (Button) findViewById(R.id.menu);    		
    		iconAnimation = (AnimationDrawable) menu.getBackground();
    		iconAnimation.start();
    		
    		break;
    		
    	// Ending replays an arrow tap recorded in TOUCH_ARROWS: changeTV now sees END and, in
    	// TVDISPLAY, switches the serie. With no recorded tap, the automatic turn resumes.
    	case END:
    		
    		icon.setVisibility(View.GONE);
    		
    		iconAnimation.stop();
    		iconAnimation.selectDrawable(0);
    		
    		if(tutorialSideArrowTouched == -1)
    			changeTV(next);
    		else if(tutorialSideArrowTouched == 1)
    			changeTV(previous);
    		else
    			isTVRotate = true;
    		    		
    		tutorialFlipper.setDisplayedChild(0);    		
    		tutorialText.setText("");
    		tutorialLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
    		tutorialLayout.setVisibility(View.GONE);
    		
    		tutorialSideArrowTouched = 0;
    		
    		break;
    	
    	}
    }

	/**
	 * Posts to the UI thread because onDrawFrame calls this from the GL thread at the end of
	 * ANIMATION3. The arrows show only on flipper child 0, in MAINMENU, TVDISPLAY or CHANGETV, and
	 * while no feature dialog is open.
	 */
	public void showButtons() {

		runOnUiThread(new Runnable() {
			public void run() {
				if (flipper.getDisplayedChild() == 0
						&& (executionState == ExecutionState.TVDISPLAY
								|| executionState == ExecutionState.MAINMENU || executionState == ExecutionState.CHANGETV)
						&& (dialog == null || !dialog.isShowing())) {

					previous.setVisibility(View.VISIBLE);
					next.setVisibility(View.VISIBLE);

				} else {
					previous.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The side arrows. In the TOUCH_ARROWS step the arrow is recorded (-1 next, 1 previous) for the
	 * tutorial's END to carry out. Once the tutorial has ended, in the single view, tv1Serie moves
	 * to the next or previous serie, wrapping at both ends, and onDrawFrame plays the change.
	 */
	public void changeTV(View v) {
		boolean isNext = v.getId() == R.id.changeTV_next;

		if (tutorialState == TutorialState.TOUCH_ARROWS) {
			tutorialSideArrowTouched = isNext ? -1 : 1;
			tutorialState = TutorialState.TOUCH_FEATURES;
			showTutorial();
		} else if (tutorialState == TutorialState.END
				&& executionState == ExecutionState.TVDISPLAY) {
			List<Serie> series = Global.getSerieList(this).getSeries();
			// Adding size - 1 instead of subtracting 1 keeps the sum non-negative for the modulo.
			// With six series, previous from position 0 gives (0 + 5) % 6 = 5, and next from 5
			// gives 6 % 6 = 0.
			int position = Global.getSerieList(this).getSeriePosition(tv1Serie.getName())
					+ (isNext ? 1 : series.size() - 1);
			tv1Serie = series.get(position % series.size());
			// Only tv1Serie changes here. The model swap and the panel textures follow in
			// onDrawFrame, which reads the new serie once fadeOut ends.
			executionState = isNext ? ExecutionState.CHANGETV_NEXT : ExecutionState.CHANGETV_PREVIOUS;
		}
	}

	// Show popup menu
	public void MenuClick(View v) {
		
		// Acts only after the tutorial or at its TOUCH_MENU step. v is not read, so onKeyDown can
		// pass null. In the single or comparison view it switches the flipper between child 0 and
		// child 1.
		if (tutorialState == TutorialState.END || tutorialState == TutorialState.TOUCH_MENU) {
			if (executionState == ExecutionState.TVDISPLAY
					|| executionState == ExecutionState.COMPARISON) {
				if (flipper.getDisplayedChild() == 0) {
					flipper.setDisplayedChild(1);
				} else if (flipper.getDisplayedChild() == 1) {
					flipper.setDisplayedChild(0);
				}
			}
			// Using the menu during TOUCH_MENU completes the tutorial and stores tutorial3D, as
			// skipTutorial does for the last step.
			if(tutorialState == TutorialState.TOUCH_MENU){
				tutorialState = TutorialState.END;
				this.settings.edit().putBoolean("tutorial3D", true).commit();
				showTutorial();
			}
			showButtons();
		}
	}

	// Keys
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// MENU toggles the menu and BACK is reported as handled. Other keys return false after the
		// default handling.
		boolean process = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			MenuClick(null);
			process = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			process = true;
			break;
		}
		return process;
	}

	// Show popup
	public void showPopup(View v) {

		// Any open feature dialog is closed first. Each button sets executionState before starting
		// its child activity, because onActivityResult reads that state to route the result.
		if(dialog != null && dialog.isShowing())
    		dialog.dismiss();
	
		switch (v.getId()) {

		case R.id.compare_btn:
			// COMPARECHOICE1 marks the first choice made from the single view. An OK result for it
			// starts the turn into comparison.
			this.executionState = ExecutionState.COMPARECHOICE1;
			Intent compIntent = new Intent(this, CompareActivity.class);
			compIntent.putExtra("serie_name", tv1Serie.getName());
			startActivityForResult(compIntent, COMPARE);
			break;

		case R.id.ar_btn:
			this.executionState = ExecutionState.RASCENE;
			ArrayList<Integer> tvSizes = tv1Serie.getTVsSize();
			Intent arIntent = new Intent(this, ARActivity.class);
			// The AR screen receives the serie as a number, so the image name with lm removed must
			// parse as an integer. An image named lm6400 becomes 6400, and any other form throws
			// NumberFormatException.
			final int serie = Integer.parseInt(tv1Serie.getImage().replace(
					"lm", ""));
			arIntent.putExtra("serie", serie);
			arIntent.putIntegerArrayListExtra("tv_sizes", tvSizes);
			startActivityForResult(arIntent, VIEW_AR);
			break;

		case R.id.spec_btn:
			this.executionState = ExecutionState.TVSPEC;
			Intent specIntent = new Intent(this, SpecActivity.class);
			specIntent.putExtra("serie_name", tv1Serie.getName());
			startActivityForResult(specIntent, SPECIFICATIONS);
			break;
			
		case R.id.tutorial_btn:
			
			// The tutorial restarts from its first step. Flipper child 0 is shown first, because
			// showButtons shows the arrows only on that child.
			flipper.setDisplayedChild(0);			
			this.showButtons();
			
			this.tutorialState = TutorialState.TOUCH_TV;
			this.showTutorial();
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The compare branches are separate ifs tested in order. Each one sets a state the later
		// ones do not test, so only one runs per result.
		if (requestCode == COMPARE) {
			if (executionState == ExecutionState.COMPARECHOICE1) {
				if (resultCode == Activity.RESULT_OK) {

					// The compare menu replaces the single-view one: child 0 stays and child 1
					// becomes menuflipper2. onBackPressed and onResume put menuflipper1 back.
					View menuflipper0 = View.inflate(this,
							R.layout.menuflipper0, null);
					View menuflipper2 = View.inflate(this,
							R.layout.menuflipper2, null);
					ShowRoomActivity.flipper.removeAllViews();
					ShowRoomActivity.flipper.addView(menuflipper0);
					ShowRoomActivity.flipper.addView(menuflipper2);
					this.executionState = ExecutionState.ANIMATION2;
					// onDrawFrame runs ANIMATION2 only while this counter is below angle2. It also
					// removes the single-view TV on the frame where the counter is 0.
					this.transition2_angle = 0;
					this.tv2Serie = Global.getSerieList(this).getSerieByName(
							data.getStringExtra("serie"));
					// Right-hand panels: hexagon[2] takes the title, and hexagon[12] onward take
					// one texture per feature of tv2Serie.
					this.hexagon[2].setTexture(tv2Serie.getName() + "_title");
					for (int i = 0; i < this.tv2Serie.getFeatures().size(); i++)
						this.hexagon[i + 12].setTexture(this.tv2Serie
								.getFeatures().get(i).getFeatureId());

					isTVRotate = true;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					this.executionState = ExecutionState.TVDISPLAY;
				}
			}

			if (executionState == ExecutionState.COMPARECHOICE2) {
				this.executionState = ExecutionState.COMPARISON;
				if (resultCode == Activity.RESULT_OK) {

					this.tv1Serie = Global.getSerieList(this).getSerieByName(
							data.getStringExtra("serie"));
					
					// loadTVs fills tv_previous and tv_next around the new serie on a new thread,
					// while buildTvSerie prepares the current model here.
					new Thread(new Runnable() {
						public void run() {
							loadTVs();
						}
					}).start();
					
					int position = buildTvSerie(tv1Serie);
					this.tv = tvList.get(position);					

					this.hexagon[1].setTexture(tv1Serie.getName() + "_title");
					for (int i = 0; i < this.tv1Serie.getFeatures().size(); i++)
						this.hexagon[i + 6].setTexture(this.tv1Serie
								.getFeatures().get(i).getFeatureId());
					
					// Global.tvID still holds the ID of the TV shown before, so this removes the
					// old model even though tv already points to the new one. setObjectPosition
					// then adds the new model to the world.
					if (this.tv != null && Global.tvID != 0)
						world.removeObject(Global.tvID);
					
					this.tv[0].setTexture("textura_" + tv1Serie.getImage());
					if (tv1Serie.getName().contains("LM9500"))
						this.setObjectPosition(tv[0], tv_position2,
								angulation2);
					else
						this.setObjectPosition(tv[0], tv_other_position2,
								angulation2);
					tv[0].scale(2);
					// The ID is kept so the next change can remove this model from the world.
					Global.tvID = tv[0].getID();

					isTVRotate = true;
					System.gc();
				}
			}

			if (executionState == ExecutionState.COMPARECHOICE3) {
				this.executionState = ExecutionState.COMPARISON;
				if (resultCode == Activity.RESULT_OK) {

					this.tv2Serie = Global.getSerieList(this).getSerieByName(
							data.getStringExtra("serie"));
					this.hexagon[2].setTexture(tv2Serie.getName() + "_title");
					for (int i = 0; i < this.tv2Serie.getFeatures().size(); i++)
						this.hexagon[i + 12].setTexture(this.tv2Serie
								.getFeatures().get(i).getFeatureId());
					
					// Global.compareTvID still names the previous right-hand model, which leaves
					// the world before the new one is placed.
					if (this.compareTV != null && Global.compareTvID != 0)
						world.removeObject(Global.compareTvID);
					
					int position = buildTvSerie(tv2Serie);
					this.compareTV = tvList.get(position);					
					this.compareTV[0].setTexture("textura_"
							+ tv2Serie.getImage());
					if (tv2Serie.getName().contains("LM9500"))
						this.setObjectPosition(compareTV[0], compareTV_position,
								angulation2);
					else
						this.setObjectPosition(compareTV[0],
								compareTV_other_position, angulation2);
					compareTV[0].scale(2);
					Global.compareTvID = compareTV[0].getID();

					isCompareTVRotate = true;
					System.gc();
				}
			}
		}

		if (requestCode == SPECIFICATIONS) {
			if (resultCode == Activity.RESULT_OK) {
				this.executionState = ExecutionState.TVDISPLAY;

				isTVRotate = true;
			}
		}
		
		if(requestCode == TEC_SPECIFICATIONS){
			this.executionState = ExecutionState.COMPARISON;
		}
		
		// The AR screen returns the serie it showed last under tv1_serie. The result code is not
		// checked, so data must not be null here.
		if (requestCode == VIEW_AR) {

			this.tv1Serie = Global.getSerieList(this).getSerieByName(
					data.getStringExtra("tv1_serie"));
			
			// run() rather than start() executes loadTVs on this thread, before the model is built
			// and the state becomes CHANGETV. onDrawFrame then plays CHANGETV as a serie change.
			new Thread(new Runnable() {
				public void run() {
					loadTVs();
				}
			}).run();

			int position = buildTvSerie(this.tv1Serie);
			tv = tvList.get(position);			
						
			this.executionState = ExecutionState.CHANGETV;

			System.gc();
		}

		if(requestCode == MAIN_DIFFERENCES){
			this.executionState = ExecutionState.COMPARISON;
		}
		
	}
	
	/**
	 * Returns the serie's index in tvList. On first use it loads the model from the raw resource
	 * named by the serie's image, at the same 0.035 scale as the set. Only part 0 is built and
	 * given collision and the virtualizer, and every caller uses only part 0.
	 */
	private int buildTvSerie(Serie tvSerie) {
		
		int position = Global.getSerieList(this).getSeriePosition(tvSerie.getName());
		
		if(tvList.get(position) == null){
			this.tvList.set(position, 
					Loader.loadOBJ(this.getResources().openRawResource(this.getResources().getIdentifier(tvSerie.getImage(), "raw", this.getPackageName())), 
							null, 
							0.035f));
			this.tvList.get(position)[0].build();
			this.tvList.get(position)[0].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
			this.tvList.get(position)[0].setVirtualizer(this.renderer.getVirtualizer());
		}
		
		return position;
	}

	public void showComparePopup(View v) {
		
		if(dialog != null && dialog.isShowing())
    		dialog.dismiss();
		
		switch (v.getId()) {

		case R.id.tec_spec_btn:
            this.executionState = ExecutionState.COMPARISONSPEC;
         	Intent mIntent = new Intent(ShowRoomActivity.this, CompareSpecsActivity.class);
         	mIntent.putExtra("serie_name", this.tv1Serie.getName());
         	mIntent.putExtra("compare_serie_name", this.tv2Serie.getName());
         	startActivityForResult(mIntent, TEC_SPECIFICATIONS);
            break;

		case R.id.differ_btn:
			this.executionState = ExecutionState.MAINDIFFERENCES;
			Intent differsIntent = new Intent(ShowRoomActivity.this, MainDifferences.class);
         	differsIntent.putExtra("tv1Serie", this.tv1Serie.getName());
         	differsIntent.putExtra("tv2Serie", this.tv2Serie.getName());
         	startActivityForResult(differsIntent, MAIN_DIFFERENCES);
			break;
			
		case R.id.changeTV_btn:			
			
			this.executionState = ExecutionState.COMPARECHOICE2;
			Intent intent = new Intent(this, CompareActivity.class);
			intent.putExtra("serie_name", tv2Serie.getName());
			startActivityForResult(intent, COMPARE);
			break;

		case R.id.changeCompareTV_btn:
			
			this.executionState = ExecutionState.COMPARECHOICE3;
			Intent compareintent = new Intent(this, CompareActivity.class);
			compareintent.putExtra("serie_name", tv1Serie.getName());
			startActivityForResult(compareintent, COMPARE);
			break;

		default:
			break;
		}
	}

	// Renderer
	public MyRenderer renderer;

	@Override
	protected void onPause() {
		super.onPause();

		mGLView.onPause();

		if (Global.DEBUG_MODE)
			Log.d(Global.TAG, "Pause ShowRoomActivity");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Global.DEBUG_MODE)
			Log.d(Global.TAG, "Destroying ShowRoomActivity");
	}

	/**
	 * Fills tv_previous and tv_next with the models one serie before and after tv1Serie; loadTV
	 * wraps the ends.
	 */
	public void loadTVs() {
		
		int tv_seriePosition = Global.getSerieList(this).getSeriePosition(tv1Serie.getName());

		tv_previous = loadTV(tv_seriePosition - 1);
		tv_next = loadTV(tv_seriePosition + 1);
	}

	public Object3D[] loadTV(int tv_seriePosition) {
		// Wraps only one step out of range: -1 becomes the last index, and size becomes 0. Those
		// are the only out-of-range values that loadTVs and onDrawFrame pass.
		if (tv_seriePosition < 0)
			tv_seriePosition = Global.getSerieList(this).getSeries().size() - 1;
		else if (tv_seriePosition > Global.getSerieList(this).getSeries()
				.size() - 1)
			tv_seriePosition = 0;

		if(tvList.get(tv_seriePosition) == null)
			buildTvSerie(Global.getSerieList(this).getSeries().get(tv_seriePosition));
		
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "Load Previous TV");
			Global.logHeap(ShowRoomActivity.class);
		}

		System.gc();
		
		return tvList.get(tv_seriePosition);		
	}

	@Override
	protected void onResume() {
		// isResumed stays false until onSurfaceChanged sets it, so Back cannot leave the screen
		// before the surface is set up again.
		this.isResumed = false;

		super.onResume();

		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onResume ShowRoomActivity");
			Global.logHeap(ShowRoomActivity.class);
		}

		// The single-view menu pages are rebuilt on every return to MAINMENU or TVDISPLAY, which
		// undoes the compare menu.
		if (this.executionState == ExecutionState.MAINMENU
				|| this.executionState == ExecutionState.TVDISPLAY) {
			View menuflipper0 = View.inflate(this, R.layout.menuflipper0, null);
			View menuflipper1 = View.inflate(this, R.layout.menuflipper1, null);
			flipper.removeAllViews();
			flipper.addView(menuflipper0);
			flipper.addView(menuflipper1);
		}
		if (this.executionState == ExecutionState.TVDISPLAY) {
			this.isTVRotate = true;
		} else if (this.executionState == ExecutionState.COMPARISON) {
			// The comparison pose is rebuilt from scratch. clearRotation drops the turns made
			// while on screen, and then the 270° tilt about X and the doubled scale are applied
			// again.
			this.tv[0].clearRotation();
			this.tv[0].rotateX((float) Math.toRadians(270));
			this.tv[0].scale(2);

			this.compareTV[0].clearRotation();
			this.compareTV[0].rotateX((float) Math.toRadians(270));
			this.compareTV[0].scale(2);

			this.isTVRotate = true;
			this.isCompareTVRotate = true;
		}
		
		this.showButtons();

		mGLView.onResume();
	}

	@Override
	public void onBackPressed() {

		// Back leaves for MainActivity only from the single view once the surface is ready. From
		// comparison it turns back to the single view through ANIMATION3. In any other state it
		// only refreshes the arrows.
		if (this.executionState == ExecutionState.TVDISPLAY && this.isResumed) {
			this.executionState = ExecutionState.MAINMENU;
			Intent show_room = new Intent(this, MainActivity.class);
			startActivity(show_room);
			finish();
		} else if (this.executionState == ExecutionState.COMPARISON) {			

			View menuflipper0 = View.inflate(this, R.layout.menuflipper0, null);
			View menuflipper1 = View.inflate(this, R.layout.menuflipper1, null);
			flipper.removeAllViews();
			flipper.addView(menuflipper0);
			flipper.addView(menuflipper1);
			flipper.setDisplayedChild(0);
			this.executionState = ExecutionState.ANIMATION3;
			// The counter is reset so that ANIMATION3 runs its full angle2 turn.
			this.transition3_angle = 0;
		}

		this.showButtons();
	}

	// Copies every declared instance field of the given instance into this one
	private void copy(Object src) {
		// getDeclaredFields covers the fields of this class, private ones included, not those of
		// Activity. Static fields are shared already, and a static final one cannot be set. Any
		// reflection failure is rethrown unchecked.
		try {
			Field[] fs = src.getClass().getDeclaredFields();
			for (Field f : fs) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				f.set(this, f.get(src));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the GL thread. While no master exists, the constructor loads the textures and the
	 * camera path and onSurfaceChanged builds the world. onSurfaceChanged places the first TV on a
	 * fresh start, and onDrawFrame advances the current transition and then draws.
	 */
	class MyRenderer implements GLSurfaceView.Renderer {
		// 3D Virtualizer
		private Virtualizer virt;

		public Virtualizer getVirtualizer() {
			return virt;
		}

		public MyRenderer() {

			if (master == null) {

				// Virtualizer shared by the texture manager and the objects
				virt = new Virtualizer();
				virt.setContext(ShowRoomActivity.this);

				// Register the virtualizer with the texture manager
				TextureManager.getInstance().setVirtualizer(virt);

				// Adding Textures
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.raw.textura_octogono_novo_512)), "chao", 512);

				List<Serie> listSeries = Global.getSerieList(ShowRoomActivity.this)
						.getSeries();

				// Each serie's title drawable is found by its image name plus _title but
				// registered under its serie name plus _title. That is the key hexagon[1] and
				// hexagon[2] use.
				for (int i = 0; i < Global.getSerieList(ShowRoomActivity.this).getSeries()
						.size(); i++) {
					String title = Global.getSerieList(ShowRoomActivity.this)
							.getSeries().get(i).getImage() + "_title";
					int titleId = getResources().getIdentifier(title,
							"drawable", getPackageName());
					addTexture(
							BitmapHelper.convert(getResources().getDrawable(
									titleId)), listSeries.get(i).getName()
									+ "_title", 256);
				}

				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.cinema_screen)), "cinema_screen",
						128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.smart_tv_br)), "smart_tv_br", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.magic_remote_voice)),
						"magic_remote_voice", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.magic_remote_ready)),
						"magic_remote_ready", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.magic_remote)), "magic_remote", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.dim_2d_to_3d)), "dim_2d_to_3d", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.dual_core)), "dual_core", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.dual_play)), "dual_play", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.drawable.widi)), "widi", 128);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.raw.textura_lm6400)), "textura_lm6400", 512);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.raw.textura_lm6700)), "textura_lm6700", 512);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.raw.textura_lm7600)), "textura_lm7600", 512);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.raw.textura_lm8600)), "textura_lm8600", 512);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.raw.textura_lm9500)), "textura_lm9500", 512);
				addTexture(
						BitmapHelper.convert(getResources().getDrawable(
								R.raw.textura_lm9600)), "textura_lm9600", 512);
				
				// Panel textures
				addTexture(BitmapHelper.convert(getResources().getDrawable(
						R.raw.tv00_lg)),"tv00_lg", 512);
				addTexture(BitmapHelper.convert(getResources().getDrawable(
						R.raw.tv00)), "tv00", 64);

				// Camera positions
				camera_positions.put("position2",
						new float[] { -0.500f, +1.575f, -0.500f });
				// Camera path for the compare turn: ANIMATION2 moves the camera from position2
				// toward position3, and ANIMATION3 moves it back. move_camera uses only the
				// difference between the two.
				camera_positions.put("position3", new float[] { 0.025f,
						+1.575f, 1.600f });
			}
			if (Global.DEBUG_MODE) {
				Log.d(Global.TAG, "MyRenderer Constructor");
				Global.logHeap(ShowRoomActivity.class);
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			if (Global.DEBUG_MODE) {
				Log.d(Global.TAG, "MyRenderer onSurfaceCreated");
				Global.logHeap(ShowRoomActivity.class);
			}
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// The framebuffer is recreated on every size change, and the old one is disposed
			// first. The world and models are kept.
			if (fb != null) {
				fb.dispose();
			}
			fb = new FrameBuffer(w, h);

			if (master == null) {
				// Load 3D model
				world = new World();
				world.setAmbientLight(255, 255, 255);

				// The set loads at scale 0.035, the same as the TV models. The camera starts at
				// the transformed centre of part 2, before the moves further down.
				hexagon = Loader.loadOBJ(getResources().openRawResource(
						R.raw.octogono_final), null, 0.035f);

				SimpleVector sv = new SimpleVector(
						hexagon[2].getTransformedCenter().x,
						hexagon[2].getTransformedCenter().y,
						hexagon[2].getTransformedCenter().z);
				world.getCamera().setPosition(sv);

				for (Object3D element : hexagon) {
					element.setCulling(false);
					element.build();
					// Every part turns about the camera's starting point, so in the transitions
					// the whole set revolves around the viewer.
					element.setRotationPivot(sv);
					element.rotateX((float) Math.toRadians(-180));
					// Initial yaw of -angle2 (-33.75°). ANIMATION2 turns the parts a further angle2
					// the same way to face the comparison view.
					element.rotateY((float) Math.toRadians(-angle2));
					element.setVirtualizer(virt);

					world.addObject(element);
				}

				// Object translation. Reading:
				// index 0 -> octagon
				// index 1 -> item 1_title
				// index 2 -> item 2_title
				// index 3...5 -> left display_1
				// index 6...11 -> left display_2
				// index 12...17 -> right display_3

				hexagon[0].setTexture("chao");

				hexagon[3].setTexture("tv00_lg");
				hexagon[4].setTexture("tv00");
				hexagon[5].setTexture("tv00");

				hexagon[12].setTexture("tv00");
				hexagon[12].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[13].setTexture("tv00");
				hexagon[13].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[14].setTexture("tv00");
				hexagon[14].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[15].setTexture("tv00");
				hexagon[15].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[16].setTexture("tv00");
				hexagon[16].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[17].setTexture("tv00");
				hexagon[17].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				// From part 2's centre the camera moves up 1.575, in 0.5 and right 0.5. The y of
				// 1.575 matches both stored camera positions.
				world.getCamera().moveCamera(Camera.CAMERA_MOVEUP, 1.575f);
				world.getCamera().moveCamera(Camera.CAMERA_MOVEIN, 0.5f);
				world.getCamera().moveCamera(Camera.CAMERA_MOVERIGHT, 0.5f);

				// clean memory
				MemoryHelper.compact();

				if (master == null) {
					// This instance becomes the source that later instances copy in onCreate.
					master = ShowRoomActivity.this;
				}
			}

			// Runs only on a fresh start, since it ends in TVDISPLAY. It fills the left title and
			// six feature panels from tv1Serie, which must have at least six features, and it
			// places the TV.
			if (executionState == ExecutionState.MAINMENU) {

				hexagon[1].setTexture(tv1Serie.getName() + "_title");
				hexagon[1].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[6].setTexture(tv1Serie.getFeatures().get(0)
						.getFeatureId());
				hexagon[6].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[7].setTexture(tv1Serie.getFeatures().get(1)
						.getFeatureId());
				hexagon[7].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[8].setTexture(tv1Serie.getFeatures().get(2)
						.getFeatureId());
				hexagon[8].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[9].setTexture(tv1Serie.getFeatures().get(3)
						.getFeatureId());
				hexagon[9].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				hexagon[10].setTexture(tv1Serie.getFeatures().get(4)
						.getFeatureId());
				hexagon[10].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				
				hexagon[11].setTexture(tv1Serie.getFeatures().get(5)
						.getFeatureId());
				hexagon[11].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				
				// A TV left in the world by the master is removed by its stored ID before the new
				// one is placed.
				if (tv != null && Global.tvID != 0)
					world.removeObject(Global.tvID);

				// run() executes loadTVs here on the GL thread, so tv_previous and tv_next are
				// ready before the first arrow tap.
				new Thread(new Runnable() {
					public void run() {
						loadTVs();
					}
				}).run();				
				
				int position = buildTvSerie(tv1Serie);
				tv = tvList.get(position);
				
				tv[0].setTexture("textura_" + tv1Serie.getImage());
				if (tv1Serie.getName().contains("LM9500"))
					setObjectPosition(tv[0], tv_position1, angulation1);
				else
					setObjectPosition(tv[0], tv_other_position1, angulation1);
				tv[0].scale(2);
				Global.tvID = tv[0].getID();

				isTVRotate = true;
				executionState = ExecutionState.TVDISPLAY;
				
				// show the tutorial if it was never completed
				if(!settings.getBoolean("tutorial3D", false)){
					
					// The state is set on the GL thread, but showTutorial touches views, so it is
					// posted to the UI thread.
					tutorialState = TutorialState.TOUCH_TV;
					
					runOnUiThread(new Runnable() {
			        	public void run() {
			        		tutorialSideArrowTouched = 0;
			        		showTutorial();				        		
			        	}        	
			        });        	        
			        
				}
				
				System.gc();
			}

			isResumed = true;

			if (Global.DEBUG_MODE) {
				Log.d(Global.TAG, "MyRenderer onSurfaceChanged");
				Global.logHeap(ShowRoomActivity.class);
			}
		}

		/**
		 * Each frame advances at most one transition, chosen by executionState, then applies the
		 * automatic turns, then draws. A transition may replace or move tv before that model is
		 * turned and drawn.
		 */
		public void onDrawFrame(GL10 gl) {

			if (executionState == ExecutionState.CHANGETV_PREVIOUS) {
				// While fadeOut shrinks the TV nothing else changes. When it ends, the models
				// shift by one: the shown model becomes tv_next, the previous model is shown, and
				// the model before it is loaded. changeTV has already moved tv1Serie, so its
				// position minus one is the new previous.
				if (!fadeOut()) {
					tv_next = tv;
					tv = tv_previous;

					tv_previous = loadTV(Global.getSerieList(ShowRoomActivity.this).getSeriePosition(tv1Serie.getName()) - 1);
					executionState = ExecutionState.CHANGETV;
				}
			} else if (executionState == ExecutionState.CHANGETV_NEXT) {
				if (!fadeOut()) {
					tv_previous = tv;
					tv = tv_next;

					tv_next = loadTV(Global.getSerieList(ShowRoomActivity.this).getSeriePosition(tv1Serie.getName()) + 1);
					executionState = ExecutionState.CHANGETV;
				}
			} else if (executionState == ExecutionState.CHANGETV) {

				// On the first frame of CHANGETV the panels are updated and the new model is
				// placed after scale(0.1f). fadeIn grows it on the following frames.
				if (!isTVChanged) {
					hexagon[1].setTexture(tv1Serie.getName() + "_title");
					for (int i = 0; i < tv1Serie.getFeatures().size(); i++)
						hexagon[i + 6].setTexture(tv1Serie.getFeatures().get(i)
								.getFeatureId());

					// Global.tvID names the model that just faded out, so it leaves the world
					// before setObjectPosition adds the new one.
					if (tv != null && Global.tvID != 0)
						world.removeObject(Global.tvID);
					tv[0].setTexture("textura_" + tv1Serie.getImage());
					if (tv1Serie.getName().contains("LM9500"))
						setObjectPosition(tv[0], tv_position1, angulation1);
					else
						setObjectPosition(tv[0], tv_other_position1, angulation1);
					tv[0].scale(0.1f);
					Global.tvID = tv[0].getID();

					isTVRotate = true;
					isTVChanged = true;
					System.gc();
				} else {
					if (!fadeIn()) {
						executionState = ExecutionState.TVDISPLAY;
						isTVChanged = false;
					}
				}
				if (Global.DEBUG_MODE) {
					Log.d(Global.TAG, "MyRenderer Changing TV");
					Global.logHeap(ShowRoomActivity.class);
				}
			}

			// get to compare view
			else if (executionState == ExecutionState.ANIMATION2
					&& transition2_angle < angle2) {

				float angle_step;

				// Steps slow down near the end of the turn: 1° below 70% of angle2 (23.625°),
				// 0.75° up to 85% (28.6875°), 0.5° up to 95% (32.0625°), and 0.25° after that.
				if (transition2_angle < 0.70 * angle2)
					angle_step = 1.0f;

				else if (transition2_angle >= 0.70 * angle2
						&& transition2_angle < 0.85 * angle2)
					angle_step = 0.75f;

				else if (transition2_angle >= 0.85 * angle2
						&& transition2_angle < 0.95 * angle2)
					angle_step = 0.5f;

				else
					angle_step = 0.25f;

				for (Object3D element : hexagon) {
					// The set turns the opposite way to ANIMATION3, and move_camera covers the
					// same fraction of its path as the turn does.
					element.rotateY((float) Math
							.toRadians(-1.0f * angle_step));
				}

				move_camera(camera_positions.get("position2"),
						camera_positions.get("position3"), angle_step, angle2);

				// On the first frame the single-view TV leaves the world; on the last frame it
				// comes back in the comparison pose.
				if (transition2_angle == 0
						&& world.getObject(tv[0].getID()) != null)
					world.removeObject(tv[0]);

				transition2_angle += angle_step;

				// The counter hits angle2 exactly because every step is a multiple of 0.25 and so
				// exact in float: 24 × 1 + 7 × 0.75 + 6 × 0.5 + 6 × 0.25 = 33.75.
				if (transition2_angle == angle2) {
					
					tv[0].setTexture("textura_" + tv1Serie.getImage());
					if (tv1Serie.getName().contains("LM9500"))
						setObjectPosition(tv[0], tv_position2, angulation2);
					else
						setObjectPosition(tv[0], tv_other_position2, angulation2);
					tv[0].scale(2);
					
					// The right-hand TV is built and placed only now, at the end of the turn.
					int position = buildTvSerie(tv2Serie);
					compareTV = tvList.get(position);		
					
					compareTV[0].setTexture("textura_" + tv2Serie.getImage());
					if (tv2Serie.getName().contains("LM9500"))
						setObjectPosition(compareTV[0], compareTV_position, angulation2);
					else
						setObjectPosition(compareTV[0], compareTV_other_position, angulation2);
					compareTV[0].scale(2);
					Global.compareTvID = compareTV[0].getID();
					isCompareTVRotate = true;
					
					executionState = ExecutionState.COMPARISON;
				}
			}

			// get back to single view
			else if (executionState == ExecutionState.ANIMATION3
					&& transition3_angle < angle2) {

				float angle_step;

				if (transition3_angle < 0.70 * angle2)
					angle_step = 1.0f;

				else if (transition3_angle >= 0.70 * angle2
						&& transition3_angle < 0.85 * angle2)
					angle_step = 0.75f;

				else if (transition3_angle >= 0.85 * angle2
						&& transition3_angle < 0.95 * angle2)
					angle_step = 0.5f;

				else
					angle_step = 0.25f;

				for (Object3D element : hexagon) {
					element.rotateY((float) Math.toRadians(angle_step));
				}

				move_camera(camera_positions.get("position3"),
						camera_positions.get("position2"), angle_step, angle2);

				// Both TVs leave the world on the first frame, and only if both are in it.
				if (transition3_angle == 0
						&& world.getObject(tv[0].getID()) != null
						&& world.getObject(compareTV[0].getID()) != null) {
					world.removeObject(tv[0]);
					world.removeObject(compareTV[0]);
				}

				transition3_angle += angle_step;

				// Ends after the same 43 frames as ANIMATION2 and puts tv back in the single-view
				// pose. compareTV stays out of the world.
				if (transition3_angle == angle2) {
					tv[0].setTexture("textura_" + tv1Serie.getImage());
					if (tv1Serie.getName().contains("LM9500"))
						setObjectPosition(tv[0], tv_position1, angulation1);
					else
						setObjectPosition(tv[0], tv_other_position1, angulation1);
					tv[0].scale(2);
					isTVRotate = true;
					executionState = ExecutionState.TVDISPLAY;					
					showButtons();
				}
			}

			// The automatic turn is 1° per frame. A drag also clears isTVRotate, so after a drag
			// the TV stays still until something sets the flag again, such as a tap on the TV.
			if (isTVRotate && tv != null && !isTVMoving) {
				tv[0].rotateY((float) Math.toRadians(1));
			} else if (isTVMoving) {
				isTVRotate = false;
			}

			// The right-hand TV turns the other way, -1° per frame, and only in COMPARISON, so it
			// stays still during transitions.
			if (isCompareTVRotate && compareTV != null && !isCompareTVMoving && executionState == ExecutionState.COMPARISON) {
				compareTV[0].rotateY((float) Math.toRadians(-1));
			} else if (isCompareTVMoving) {
				isCompareTVRotate = false;
			}

			// Drawing
			fb.clear(back);
			world.renderScene(fb);
			world.draw(fb);
			fb.display();

			// The start-up progress dialog closes on the first frame drawn in TVDISPLAY or
			// COMPARISON.
			if(executionState == ExecutionState.COMPARISON && progressDialog.isShowing())
				progressDialog.dismiss();
			
			if(executionState == ExecutionState.TVDISPLAY && progressDialog.isShowing())
				progressDialog.dismiss();

		}

		/**
		 * Grows the shown TV by vFade per frame and returns false once it reaches 2, clamping any
		 * overshoot. From a scale near zero this takes eight frames, since seven steps give only
		 * 1.82.
		 */
		private boolean fadeIn() {
			boolean fading = true;
			Object3D currentTV = tv[0];
			currentTV.setScale(currentTV.getScale() + vFade);
			if (currentTV.getScale() >= 2.0f) {
				currentTV.setScale(2.0f);
				fading = false;
			}
			return fading;
		}

		/**
		 * Shrinks the TV by vFade and shifts it 0.026 in y on each frame. When the next step would
		 * not be positive, it resets the outgoing model to its single-view pose at scale 0.001 and
		 * returns false. The 0.182 of total shift from seven frames is cleared by
		 * setObjectPosition.
		 */
		private boolean fadeOut() {
			boolean fading = true;
			float scale = tv[0].getScale() - vFade;
			if (scale > 0) {
				SimpleVector sv = new SimpleVector(0, 0.026f, 0);
				tv[0].translate(sv);
				tv[0].setScale(scale);
			} else {
				if (tv1Serie.getName().contains("LM9500"))
					setObjectPosition(tv[0], tv_position1, angulation1);
				else
					setObjectPosition(tv[0], tv_other_position1, angulation1);
				tv[0].setScale(0.001f);
				fading = false;
			}
			return fading;
		}
	}

	/**
	 * Each call moves the camera by the fraction angle_step / rotation_angle of the whole path, so
	 * over one transition the moves add up to the full offset. From position2 to position3, z
	 * changes by 1.6 - (-0.5) = 2.1, so a 1.0 step moves about 0.062 and the 43 frames together
	 * move 2.1.
	 */
	private void move_camera(float[] ini_pos, float[] end_pos, float angle_step, float rotation_angle) {

		world.getCamera().moveCamera(Camera.CAMERA_MOVEOUT,
				(end_pos[2] - ini_pos[2]) * angle_step / rotation_angle);
		world.getCamera().moveCamera(Camera.CAMERA_MOVEUP,
				(end_pos[1] - ini_pos[1]) * angle_step / rotation_angle);
		// Along the position2 to position3 path, y is 1.575 at both ends, so the MOVEUP call moves
		// nothing. x changes by 0.525, which is about 0.0156 per 1.0 step.
		world.getCamera().moveCamera(Camera.CAMERA_MOVELEFT,
				(end_pos[0] - ini_pos[0]) * angle_step / rotation_angle);
	}

	/**
	 * Puts the object in a fixed pose: translation first, then rotations about X, Y and Z in that
	 * order, which discards turns from the automatic rotation or from drags. It also adds the
	 * object to the world, so callers remove a model by ID before placing it again.
	 */
	public void setObjectPosition(Object3D obj, SimpleVector translate_pos,
			float[] rotate_angle) {

		obj.clearRotation();
		obj.clearTranslation();
		obj.translate(translate_pos);
		obj.rotateX(rotate_angle[0]);
		obj.rotateY(rotate_angle[1]);
		obj.rotateZ(rotate_angle[2]);

		world.addObject(obj);
	}

	/**
	 * Registers a square texture of scale × scale pixels under name, unless the name is already
	 * taken; in that case the first bitmap stays. The new texture is then passed to the
	 * TextureManager's virtualizer.
	 */
	public void addTexture(Bitmap bmp, String name, int scale) {

		if (!TextureManager.getInstance().containsTexture(name)) {
			Texture texture = new Texture(BitmapHelper.rescale(bmp, scale,
					scale));

			TextureManager.getInstance().addTexture(name, texture);
			TextureManager.getInstance().virtualize(texture);
			System.gc();
		}
	}

	/**
	 * Drag state shared by both TVs. xpos is the x of the last down event, -1 when idle, and
	 * touchTurn is the turn in radians already applied in the current drag.
	 */
	private float xpos = -1;
    private float touchTurn = 0;

    /**
     * Called on each down event. It returns the menu to child 0, casts a ray through the touch
     * point and takes the nearest object that accepts collisions: the TVs and the panels given
     * COLLISION_CHECK_OTHERS. A TV hit toggles that TV's automatic turn and arms dragging, and a
     * feature panel hit opens that feature's dialog.
     */
    private void showFeaturePopup(MotionEvent event) {

        flipper.setDisplayedChild(0);
        float eventX = event.getX();
        float eventY = event.getY();

        Object[] f = null;        
        Object3D obj = null;
        Boolean touchFeature = false;
        Feature feature = null;

        SimpleVector ray = Interact2D.reproject2D3DWS(
                world.getCamera(), fb, Math.round(eventX),
                Math.round(eventY));

        if (ray != null) {
            SimpleVector norm = ray.normalize();
            // calcMinDistanceAndObject3D returns the distance in slot 0, which is COLLISION_NONE
            // if nothing is hit within 1000, and the hit object in slot 1.
            f = world.calcMinDistanceAndObject3D(world.getCamera()
                    .getPosition(), norm, 1000);

            if (!f[0].equals(Object3D.COLLISION_NONE)) {
                SimpleVector offset = new SimpleVector(norm);
                norm.scalarMul(Float.parseFloat(f[0].toString()));
                norm.calcSub(offset);
            }
        }

        if(f[1] != null){
        	obj = (Object3D) f[1]; 
        	                
            if(tv != null && obj==tv[0]) {
            	
            	this.isTVtouch = true;

            	// A tap toggles the automatic turn. During TOUCH_TV in the single view it also
            	// advances the tutorial to DRAG_TV.
            	if(this.tutorialState == TutorialState.TOUCH_TV || this.tutorialState == TutorialState.END){
	            	if(isTVRotate)
	            		isTVRotate = false;
	            	else
	            		isTVRotate = true;
	            	
	            	if(this.executionState == ExecutionState.TVDISPLAY && this.tutorialState == TutorialState.TOUCH_TV){
	            		tutorialState = TutorialState.DRAG_TV;
	            		showTutorial();
	            	}
            		
            	}            	            
            }else if(compareTV != null && obj==compareTV[0]) {
            	
            	this.isCompareTVtouch = true;
            	
            	if(isCompareTVRotate)
            		isCompareTVRotate = false;
            	else
            		isCompareTVRotate = true;
            }
            else if (obj == hexagon[6]) {
            	// Panels 6 to 11 map to features 0 to 5 of tv1Serie, and panels 12 to 17 map to
            	// those of tv2Serie, in the same order their textures were set.
            	feature = tv1Serie.getFeatures().get(0);
            	touchFeature = true;
            } else if (obj == hexagon[7]) {
            	feature = tv1Serie.getFeatures().get(1);
            	touchFeature = true;
            } else if (obj == hexagon[8]) {
            	feature = tv1Serie.getFeatures().get(2);
            	touchFeature = true;
            } else if (obj == hexagon[9]) {
            	feature = tv1Serie.getFeatures().get(3);
            	touchFeature = true;
            } else if (obj == hexagon[10]) {
            	feature = tv1Serie.getFeatures().get(4);
            	touchFeature = true;
            } else if (obj == hexagon[11]) {
            	feature = tv1Serie.getFeatures().get(5);
            	touchFeature = true;
            } else if (obj == hexagon[12]) {
            	feature = tv2Serie.getFeatures().get(0);
            	touchFeature = true;
            } else if (obj == hexagon[13]) {
            	feature = tv2Serie.getFeatures().get(1);
            	touchFeature = true;
            } else if (obj == hexagon[14]) {
            	feature = tv2Serie.getFeatures().get(2);
            	touchFeature = true;
            } else if (obj == hexagon[15]){
            	feature = tv2Serie.getFeatures().get(3);
            	touchFeature = true;
            } else if (obj == hexagon[16]) {
            	feature = tv2Serie.getFeatures().get(4);
            	touchFeature = true;
            } else if (obj == hexagon[17]) {
            	feature = tv2Serie.getFeatures().get(5);
            	touchFeature = true;
            }	            
        }

        // Every down event closes an open feature dialog, and closing one during TOUCH_FEATURES
        // moves the tutorial to TOUCH_MENU. If no dialog was ever created, the arrows are shown in
        // the single view.
        if (dialog != null) {
        	
        	if (this.executionState == ExecutionState.TVDISPLAY
                    && dialog.isShowing() &&
                    this.tutorialState == TutorialState.TOUCH_FEATURES) {
            	tutorialState = TutorialState.TOUCH_MENU;
            	showTutorial();
            }
        	
            dialog.dismiss();
            
        }else if (executionState == ExecutionState.TVDISPLAY) {
            previous.setVisibility(View.VISIBLE);
    		next.setVisibility(View.VISIBLE);
        }
        
        // The new dialog opens only after the old one was dismissed above, so at most one is
        // showing.
        if(touchFeature && (this.tutorialState == TutorialState.TOUCH_FEATURES || this.tutorialState == TutorialState.END)){
        	
        	createDisplayDialog(feature);
        	
        	if(this.executionState == ExecutionState.TVDISPLAY && this.tutorialState == TutorialState.TOUCH_FEATURES){
        		icon.setVisibility(View.INVISIBLE);
        		if(iconAnimation != null)
        			iconAnimation.stop();
        	}
        }

        if (Global.DEBUG_MODE) {
            Log.d(Global.TAG, "showFeaturePopup");
            Global.logHeap(ShowRoomActivity.class);
        }
    }

	public ExecutionState getExecutionState() {
		return executionState;
	}

	public void setExecutionState(ExecutionState exec) {
		executionState = exec;
	}

	public Serie getTv1Serie() {
		return tv1Serie;
	}

	public void setTv1Serie(Serie serie) {
		this.tv1Serie = serie;
	}

	/**
	 * Looks up the drawable named after the feature id plus _icon and opens a translucent dialog
	 * with the feature's description, replacing the dialog field. A null feature does nothing.
	 */
	public void createDisplayDialog(Feature f)
    {
        if (f != null) {
        	
        	int iconRes = getResources().getIdentifier(f.getFeatureId() + "_icon", "drawable", getPackageName());

            dialog = new CustomDialog(ShowRoomActivity.this,
                    android.R.style.Theme_Translucent_NoTitleBar,
                    f.getDescriptionRes(), iconRes);

            dialog.show();
        }
    }
}
