/*
 * Draws a pyramid solitaire board with OpenGL ES 2.0 and runs its card animations. updateSize
 * derives every size and position from the screen tier, the orientation and the stored zoom.
 * createLabel turns a stack index into a pixel position, and hitTest turns a pointer position back
 * into a stack index. Each drawFrame copies a cached background into a board frame buffer, redraws
 * either all piles or only the marked middle and last piles, blits that buffer to the screen, then
 * draws the selection, moving, dragged and menu images over it. The animation classes only write
 * shared fields such as originPoint, rotationAngle and the pile shifts, which the draw methods
 * read on the next frame.
 */
package app.pyramid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import animation.Animator;
import gl.BackgroundShader;
import gl.FrameBuffer;
import gl.SpriteBatch;
import gl.Texture;
import gl.VignetteRenderer;
import resources.CoreResourceIds;
import ui.CardSize;
import ui.Point;
import ui.Rect2;
import ui.ThemeBase;

/**
 * Screen that draws the game board.
 */
public class BoardRenderer extends AbstractScreen {
    /** The smallest card width allowed for the current orientation */
    public static int minCardWidth;

    /** The largest card width over both orientations */
    public static int largestCardWidth;

    /** The smallest card width over both orientations */
    public static int smallestCardWidth;

    /** The sprite size tier currently loaded */
    public static int layoutMode;

    /** The amount to offset a card lifted from a pile */
    public static int hoverOffset;

    /** The amount to lift a dragged card above the pointer */
    public static int dragLiftOffset;

    /** The sprite index for the selection image */
    private static int selectSprite = 3;

    /** The sprite index for the pile image */
    private static int pileSprite = 5;

    /** The sprite index for the glowing selection */
    private static int glowSprite = 7;

    /** The sprite index for an empty pile */
    private static int emptySlotSprite = 6;

    /** The sprite index for the card background image */
    private static int cardSprite = 1;

    /** The sprite index for no image */
    private static int noSprite;

    /** The amount of space to leave between the two piles */
    public static int cardGap;

    /** The amount to offset a fanned card vertically */
    public static int verticalStackOffset;

    /** The maximum amount to offset a fanned card vertically */
    public static int maxVerticalStackOffset;

    /** The amount to offset a fanned card horizontally */
    public static int horizontalStackOffset;

    /** The card size of the sprite sheets */
    public static CardSize baseCardSize;

    /** The card size of the sprite sheets including padding */
    public static CardSize zoomCardSize;

    /** The card size used for drawing */
    public static CardSize cardSize;

    /** The card size including the shadow */
    public static CardSize handAreaSize;

    /** The offset of a card within its shadow */
    public static CardSize cardShadowOffset;

    /** The sprite sheet size including highlights */
    public static CardSize highlightCardSize;

    /** The offset of the shadow drawn under a moving card */
    public static CardSize cardShadowSize;

    /** The largest card width allowed for the current orientation */
    public static int maxCardWidth;

    /** The maximum spacing between the cards of the wide row */
    public int maxSpacingX;

    /** The top starting point for the cards */
    public int topMargin;

    /** The x position of the left pile */
    public int leftStart;

    /** The base margin at the side of the screen */
    public int sideMargin;

    /** The y position of the row of stacks under the pyramid */
    public int topY;

    /** The x position of the right pile */
    public int rightX;

    /** The x position of the pyramid tip */
    public int centerX;

    /** The y position of the pyramid tip */
    public int stackStartY;

    /** The starting x position of the wide row of stacks */
    public int wideRowX;

    /** The starting x position of the row of stacks */
    public int stackStartX;

    /** The horizontal shift of each pyramid row */
    public int stackStep;

    /** The maximum horizontal shift of each pyramid row */
    public int maxStackStep;

    /** The spacing between the cards of a row */
    public int stepSpacing;

    /** The vertical distance between the pyramid rows */
    public int rowStep;

    /** The maximum vertical distance between the pyramid rows */
    public int maxRowStep;

    /** The margin between the piles and the pyramid */
    public int pileMargin;

    /** The spacing between the cards of the wide row */
    public int spacingX;

    /** Set to re-render the entire board */
    private boolean redrawRequested;

    /** Tracks if the background needs to be recreated when rendering */
    private boolean backgroundDirty;

    /** Set when the moving card needs to be drawn again into its buffer */
    private boolean slideBufferDirty;

    /** The rotation of a flipping card */
    private float rotationAngle;

    /** Set while a card is drawn flipped onto the middle pile */
    private boolean compactStack;

    /** The card flipped between the two piles */
    private Card pendingCard;

    /** The shift progress of the middle pile */
    private float midPileShift;

    /** The shift progress of the last pile */
    private float lastPileShift;

    /** The alpha of the moving card overlay */
    private int overlayAlpha;

    /** The face style passed to the sprite renderer */
    private int textureId;

    /** The card back style */
    private int backStyle;

    /** The background shader */
    private BackgroundShader bgTexture;

    /** Renders a vignette for the background */
    private VignetteRenderer vignetteRenderer;

    /** The background frame buffer to use */
    private FrameBuffer backgroundBuffer;

    /** The board frame buffer to use */
    private FrameBuffer boardBuffer;

    /** The drag overlay frame buffer */
    private FrameBuffer dragBuffer;

    /** The frame buffer holding a moving card */
    private FrameBuffer highlightBuffer;

    /** Used to render cards and other images */
    private SpriteBatch spriteBatch;

    /** The texture of the overlay shown in the menu */
    private Texture backgroundImage;

    /** Set to stop the chain of move animations */
    private boolean animationsCancelled;

    /** Indicates if the middle or last pile needs to be drawn again */
    private final boolean[] drawPending = new boolean[2];

    /** The alpha of the glowing selection */
    private int glowAlpha = 255;

    /** Set while the selection glows */
    private boolean glowActive = false;

    /** The position of the dragged card */
    private final Point dragOffset = new Point(0, 0);

    /** The card being dragged */
    private Card hoveredCard;

    /** Set while a card is dragged */
    private boolean dragging = false;

    /** The alpha of the dragged card */
    private float dragAlpha = 0.5F;

    /** The position of the moving card overlay */
    private final Point overlayPosition = new Point(0, 0);

    /** Set while the moving card overlay is drawn */
    private boolean overlayActive = false;

    /**
     * Draws the dragged card into the drag buffer on the rendering thread.
     */
    private final Runnable renderTask = new Runnable() {
        // Queued by onPointerPressed through view.runOnGlThread. The drag buffer is made lazily
        // and kept until a size change, a pause with cleanup or releaseResources drops it. It is
        // sized for maxCardWidth rather than the drawn width, so one buffer holds the card at any
        // zoom of the current orientation. The card drawn here is only shown later, by drawFrame,
        // while dragging is set.
        @Override
        public void run() {
            // A later press on an empty pile, or a size change, may clear hoveredCard before this
            // task runs; the card is read once, and with none there is nothing to draw.
            final Card card = hoveredCard;
            if (card == null) {
                return;
            }
            if (dragBuffer == null) {
                int cardWidth = maxCardWidth;
                // The height keeps the sprite sheet's aspect ratio with integer division: with a
                // 184x284 base and maxCardWidth 150, 284 * 150 / 184 = 231.
                int cardHeight = baseCardSize.height * maxCardWidth / baseCardSize.width;

                /* find out the shadow size */
                spriteBatch.setCardSize(cardWidth, cardHeight);
                int shadowSize = spriteBatch.getShadowSize();
                // The sprite batch's card size is shared by every other draw call. It is switched
                // to the buffer's card size only long enough to ask for the matching shadow size,
                // then set back to the drawing size; left switched, later cards would be drawn at
                // the wrong size.
                spriteBatch.setCardSize(cardSize.width, cardSize.height);

                /* create the drag buffer */
                int border = shadowSize * 2;
                // The shadow border goes on both sides, so a shadow of 10 adds 20 pixels each way:
                // a 150x231 card needs a 170x251 buffer.
                dragBuffer = new FrameBuffer(cardWidth + border, cardHeight + border
                        , GLES20.GL_NEAREST, GLES20.GL_NEAREST);
                dragBuffer.create();
            }

            /* draw the card on the frame buffer */
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dragBuffer.getHandle());
            // A transparent clear leaves everything outside the card and its shadow at alpha 0, so
            // only the card shows when drawFrame blends this buffer over the board.
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            int width = dragBuffer.getTexture().getWidth();
            int height = dragBuffer.getTexture().getHeight();
            GLES20.glViewport(0, 0, width, height);
            spriteBatch.setScreenSize(width, height);
            // cardShadowOffset holds the negated shadow size (set in updateSize), so negating it
            // again places the card one shadow size in from the buffer's corner and leaves the
            // border free for the shadow.
            spriteBatch.drawCard(-cardShadowOffset.width, -cardShadowOffset.height
                    , card.suit, card.rank - 1, textureId
                    , noSprite, 0.7F, 1.0F);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            /* reset the viewport back */
            final CardSize s = theme.screenSize;
            // The viewport and the sprite batch's screen size are global state that the next
            // drawFrame relies on, so both go back to the full screen before the task ends;
            // otherwise later drawing would land in a card-sized area.
            width = s.width;
            height = s.height;
            spriteBatch.setScreenSize(width, height);
            GLES20.glViewport(0, 0, width, height);
        }
    };

    /**
     * Holds the settings read here: the zoom per orientation, which setZoom writes back and
     * updateSize reads, the face style and detail used by loadTextures, and the piles side and
     * back style applied when the size tier changes.
     */
    private Settings layoutModel;

    /** The bitmap shown as an overlay in the menu */
    private Bitmap backgroundBitmap;

    /** The paint object to use to draw the text */
    private Paint textPaint;

    /** Tracks if the card textures need to be loaded */
    private boolean texturesDirty;

    /** Set while a card moves between piles */
    private boolean slideActive;

    /** The position of the moving card */
    private final Point originPoint;

    /** Set while the two piles are split apart */
    private boolean pileSplitActive;

    /** Set while the board is dealt with a wave */
    private boolean waveActive;
    /**
     * Per-card progress of the deal wave, filled by WaveAnimation and read by drawPileCards.
     * Offsets go from 0 (hidden) to 1 (placed) and angles from -90 to 0. The top pair covers the
     * row of stacks and is reallocated to 7 or 24 entries at each wave start; the bottom pair
     * always holds the 28 pyramid cards.
     */
    private float[] topStackOffsets;
    private float[] topStackAngles;
    private float[] bottomStackOffsets;
    private float[] bottomStackAngles;

    /** An animation used to move a card */
    private CardMoveAnimation moveAnimation;

    /**
     * Creates a new board renderer
     *
     * @param view  The view instance
     * @param model The game instance
     */
    public BoardRenderer(PyramidGameView view, PuzzleGame model, ThemeBase themeBase, Settings layoutModel, Bitmap backgroundBitmap) {
        super(view, model, themeBase);

        this.layoutModel = layoutModel;
        this.backgroundBitmap = backgroundBitmap;

        /* create the paint to draw the scores with */
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(-128);
        textPaint.setTextSize(theme.dpToPx(22));
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(theme.shadowRadius, theme.shadowOffset.x, theme.shadowOffset.y, Color.BLACK);

        // -1 matches none of the tiers 3, 4 and 5, so the first updateSize always sees a tier
        // change and creates the card sizes, the shaders and the sprite batch; most other methods
        // assume that has happened.
        layoutMode = -1;
        // Set so the first loadTextures run actually loads; that run returns at once while this
        // flag is clear.
        this.texturesDirty = true;
        this.slideActive = false;
        this.originPoint = new Point(0, 0);
        this.pileSplitActive = false;
        this.waveActive = false;
        // The wave arrays start at 7 and 28 entries; WaveAnimation.onAnimationStart resizes the
        // top pair for the variant before use.
        this.topStackOffsets = new float[7];
        this.topStackAngles = new float[7];
        this.bottomStackOffsets = new float[28];
        this.bottomStackAngles = new float[28];
        // One move animation is reused by every animateMove call. setup resets its fields, but its
        // chained outer listener stays until replaced or cleared, which is why the finish listener
        // in animateMove removes itself.
        this.moveAnimation = new CardMoveAnimation();
    }

    /**
     * Starts the glow of the middle pile
     */
    private void startFlipAnimation(Animator.AnimationListener listener) {
        // The glow starts 100 ms from now and lasts one second. As in every animation starter
        // here, the animation is added to the shared sprites sequence, the caller's listener is
        // attached to the sequence, and the sequence is handed to the view before it starts.
        Animation flipper = new FlipAnimation();
        flipper.setStartTime(System.currentTimeMillis() + 100L);
        flipper.setDuration(1000L);
        flipper.setFillEnabled(true);
        flipper.setFillBefore(true);
        flipper.setInterpolator(new LinearInterpolator());
        sprites.addAnimation(flipper);
        sprites.setListener(listener);
        view.setAnimationSequence(sprites);
        sprites.start();
    }

    /**
     * Slides a card from one stack to another and fades it out
     */
    private void startMoveAnimation(int from, int to, int label, Animator.AnimationListener listener) {
        // Timeline counted from now: the slide runs from 100 to 500 ms and the fade from 500 to
        // 900 ms, so the card moves at full opacity and then fades where it landed. The slide only
        // snapshots the card into the highlight buffer in phase 1.
        CardSlideAnimation slide = new CardSlideAnimation();
        Animation fade = new FadeAnimation();
        // CardSlideAnimation overrides setAnimationListener to store this as its chained listener,
        // so it runs from the slide's own onAnimationEnd after overlayActive is cleared, switching
        // fill-after off once the slide is over.
        Animation.AnimationListener keepFill = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setFillAfter(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        };
        slide.setup(from, to, label);
        slide.setStartTime(System.currentTimeMillis() + 100L);
        slide.setDuration(400L);
        slide.setFillEnabled(true);
        slide.setFillBefore(false);
        slide.setFillAfter(true);
        slide.setInterpolator(new LinearInterpolator());
        slide.setAnimationListener(keepFill);
        sprites.addAnimation(slide);
        // The fade is chained by start time, not by a listener: it starts exactly at the slide's
        // end, and FadeAnimation sets overlayActive again in its onAnimationStart, so the overlay
        // comes back after the slide clears it and then fades from 255 to 0.
        fade.setStartTime(slide.getStartTime() + slide.getDuration());
        fade.setDuration(400L);
        fade.setFillEnabled(true);
        fade.setFillBefore(false);
        fade.setInterpolator(new DecelerateInterpolator());
        sprites.addAnimation(fade);
        sprites.setListener(listener);
        view.setAnimationSequence(sprites);
        sprites.start();
    }

    /**
     * Computes the largest and smallest card width fitting the given screen size
     */
    private int[] computeCardWidths(int width, int height, int orientation) {
        // Returns {largest, smallest} card width for a size and orientation (0 is landscape). The
        // largest fits a number of padded sprite cells across the width, scaled from padded to
        // plain card width; the smallest is three quarters of that, or less if a card a sixth of
        // the height tall is narrower. Portrait at tier 5, 1080x1920, sideMargin 8: 1064 / 7 * 184
        // / 200 floors to 139, the height limit is 1920 / 6 * 184 / 284 = 207, and the smallest is
        // min(207, 104) = 104.
        float usableWidth = width - sideMargin * 2;
        int maxWidth = (int) Math.floor(usableWidth / 8.0F * ((float) baseCardSize.width / zoomCardSize.width));
        CardSize base = baseCardSize;
        int baseWidth = base.width;
        int heightLimit = (int) (height / 6.0F * ((float) baseWidth / base.height));
        int minWidth;
        if (orientation == 0) {
            maxWidth = (int) Math.floor(usableWidth / 9.0F * ((float) baseWidth / zoomCardSize.width));
            if (model.getVariant() == 1) {
                // Variant 1 in landscape is also limited by height: the space below topMargin
                // divided by 3.74 gives a card height, turned into a width with the sheet's
                // aspect. topMargin and sideMargin are read from the fields, so updateSize sets
                // them before each call.
                int rowHeight = (int) ((height - topMargin) / 3.74F);
                CardSize sheet = baseCardSize;
                maxWidth = Math.min(maxWidth, sheet.width * rowHeight / sheet.height);
            }
            minWidth = Math.min(heightLimit, maxWidth * 3 / 4);
        } else {
            // Portrait fits seven cells, except variant 2, which keeps the eight-cell width from
            // above for its row of eight columns.
            if (model.getVariant() != 2) {
                maxWidth = (int) Math.floor(usableWidth / 7.0F * ((float) baseCardSize.width / zoomCardSize.width));
            }
            minWidth = Math.min(heightLimit, maxWidth * 3 / 4);
        }
        return new int[]{maxWidth, minWidth};
    }

    /**
     * Creates the frame buffer holding a moving card
     */
    private void recreateHighlightBuffer() {
        // Replaces any existing buffer. It is sized like the drag buffer, for maxCardWidth plus a
        // shadow on both sides, with a tenth of the card width added to each dimension: at width
        // 150, height 231 and shadow 10 that is 185x266.
        FrameBuffer buffer = this.highlightBuffer;
        if (buffer != null) {
            buffer.release();
        }
        int cardWidth = maxCardWidth;
        CardSize base = baseCardSize;
        int cardHeight = base.height * cardWidth / base.width;
        // The same temporary card-size switch as in renderTask, so the shadow size matches the
        // buffer's card and the drawing size is restored.
        spriteBatch.setCardSize(cardWidth, cardHeight);
        int shadowSize = spriteBatch.getShadowSize();
        spriteBatch.setCardSize(cardSize.width, cardSize.height);
        int margin = Math.round(cardWidth * 0.1F);
        int border = shadowSize * 2;
        (this.highlightBuffer = new FrameBuffer(cardWidth + border + margin, cardHeight + border + margin
                , GLES20.GL_NEAREST, GLES20.GL_NEAREST)).create();
    }

    /**
     * Draws a sprite to highlight the selected pile
     */
    private void drawSelectionSprite() {
        // Highlights the selected stack (stage) only in phases 1 and 2, only while not focused and
        // only while no card is held; a held card is shown by drawDraggedCard instead.
        int phase = model.getPhase();
        if (phase != 1 && phase != 2 || focused) {
            return;
        }
        if (model.getHand().size() > 0) {
            return;
        }
        int spriteId = noSprite;
        boolean drawCard = false;
        Point label = createLabel(stage, false);
        IntStack stack = model.getBoard().getStack(stage);
        int size = stack.size();
        Card card;
        int x;
        int y;
        if (size > 0) {
            card = model.getDeck().getCard(stack.peek());
            x = label.x;
            y = label.y;

            /* see if we are on one of the fanned piles */
            if (stack.getType() == 3 || stack.getType() == 4) {
                // Fanned piles show one card per full group of eight plus one, capped at three: 7
                // cards give 1, 16 give 3, and 24 would give 4 but are shown as 3. The highlight
                // moves right by (rows - 1) fan offsets, onto the top card.
                int rows = size / 8 + 1;
                x += ((rows != 4 ? rows : 3) - 1) * horizontalStackOffset;
            }
            // Variant 2 columns fan downward, so the highlight moves to the top card with the
            // spacing drawPile uses: two cards are min(2 * verticalStackOffset,
            // maxVerticalStackOffset) apart, more cards verticalStackOffset apart. Both branches
            // use row = size - 1, so 5 cards with an offset of 40 drop the highlight by 160.
            if (model.getVariant() == 2 && stack.getType() == 2) {
                int row;
                int offset;
                if (size == 2) {
                    row = size - 1;
                    offset = Math.min(verticalStackOffset * 2, maxVerticalStackOffset);
                } else {
                    row = size - 1;
                    offset = verticalStackOffset;
                }
                y += row * offset;
            }
            // An unfocused selection that is not glowing redraws the top card with the card
            // highlight sprite; otherwise the sprite with id 2 is drawn over it at full alpha.
            spriteId = !hasFocus() && !glowActive ? cardSprite : noSprite;
            drawCard = true;
        } else {
            card = null;
            // An empty stack is highlighted only for type 3; any other empty stack leaves drawCard
            // false and nothing is drawn.
            if (stack.getType() != 3) {
                x = 0;
                y = 0;
            } else {
                x = label.x;
                y = label.y;
                // With focus the empty pile gets the glow at glowAlpha; without focus spriteId
                // becomes pileSprite, which none of the branches below draws.
                spriteId = !hasFocus() ? pileSprite : glowSprite;
                drawCard = true;
            }
        }

        /* draw the selection */
        if (drawCard) {
            if (spriteId == cardSprite) {
                spriteBatch.drawCard(x, y, card.suit, card.rank - 1, textureId, cardSprite, 1.0F, 1.0F);
            } else if (spriteId == noSprite) {
                spriteBatch.drawSprite(x, y, 2, 1.0F);
            } else if (spriteId == glowSprite) {
                // glowAlpha is pulsed by FlipAnimation between 0 and 254 and set back to 255 when
                // it ends.
                spriteBatch.drawSprite(x, y, 2, glowAlpha / 255.0F);
            }
        }
    }

    /**
     * Draws the middle or last pile again on the board buffer
     */
    private void drawStackedCard(int pending) {
        // Partial redraw of one fanned pile on the bound board buffer, called by drawFrame for
        // each set drawPending flag. pending 0 is the stack at midIndex, pending 1 the stack right
        // after it. The background under the pile is copied back first with blending off,
        // overwriting what was there, so cards that moved away vanish before the pile is drawn
        // again.
        StackTable board = model.getBoard();
        int cardIndex = board.midIndex + pending;

        /* copy the region from the background buffer to the board buffer */
        final Point position = createLabel(cardIndex, false);
        // cardShadowOffset is negative, so the copy starts one shadow size above and left of the
        // card. Example: label (100, 20), shadow 8, hand area 200x300 and fan offset 12 copy
        // 224x300 pixels from (92, 12), room for the card, its shadow and two fan steps.
        int startX = position.x + cardShadowOffset.width;
        int startY = position.y + cardShadowOffset.height;
        int endX;
        int endY;
        // Both branches give the same extent; the area always allows two fan offsets to the right,
        // the most the normal fanned drawing shifts a pile.
        if (cardIndex == board.midIndex) {
            endX = handAreaSize.width + startX + horizontalStackOffset * 2;
            endY = handAreaSize.height;
        } else {
            endX = handAreaSize.width + startX + horizontalStackOffset * 2;
            endY = handAreaSize.height;
        }
        endY = endY + startY;
        GLES20.glDisable(GLES20.GL_BLEND);
        spriteBatch.drawTexture(startX, startY, backgroundBuffer.getTexture(), startX, startY
                , endX - startX, endY - startY, 1.0F);

        /* draw the stack and clear the indicator */
        drawPile(cardIndex);
        drawPending[pending] = false;
    }

    /**
     * Draws the card held in the hand
     */
    private void drawDraggedCard() {
        // Draws the held card, the top of the hand, over the selected stack, in phases 2 and 6
        // only. While a CardMoveAnimation runs (slideActive) the card is drawn once into the
        // highlight buffer and that image is blitted at originPoint on each frame, so the moving
        // image follows originPoint without the card being drawn again.
        int phase = model.getPhase();
        if (phase != 2 && phase != 6) {
            return;
        }
        IntStack hand = model.getHand();
        if (hand.size() == 0) {
            return;
        }

        /* get the pile to draw it on and the label */
        Point label = createLabel(stage, true);
        IntStack stack = model.getBoard().getStack(stage);
        if (stack.getType() == 3 || stack.getType() == 4) {
            // The held card counts toward the fan: 7 cards plus the held one make 8, giving two
            // rows and one fan offset.
            int rows = (stack.size() + 1) / 8 + 1;
            label.x += ((rows != 4 ? rows : 3) - 1) * horizontalStackOffset;
        }
        // Lifted diagonally by hoverOffset so the held card looks raised off its pile;
        // CardMoveAnimation adds the same lift to its start point outside phase 7.
        label.x += hoverOffset;
        label.y += hoverOffset;

        /* see if the card needs to be drawn into the highlight buffer */
        boolean toBuffer;
        if (slideActive) {
            // The buffer is redrawn when a move has just started (slideBufferDirty, set in
            // CardMoveAnimation.onAnimationStart) or when it does not exist yet, with the card
            // inset by the shadow size from the buffer's corner. Otherwise only the blit below
            // runs, at originPoint.
            if (slideBufferDirty || highlightBuffer == null) {
                label.x = -cardShadowOffset.width;
                label.y = -cardShadowOffset.height;
                toBuffer = true;
            } else {
                label.x = originPoint.x + cardShadowOffset.width;
                label.y = originPoint.y + cardShadowOffset.height;
                toBuffer = false;
            }
        } else {
            toBuffer = false;
        }
        // try/finally restores the default frame buffer, the full-screen viewport and the screen
        // size even if drawing throws; the rest of drawFrame depends on them.
        try {
            if (toBuffer) {
                if (highlightBuffer == null) {
                    recreateHighlightBuffer();
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, highlightBuffer.getHandle());
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                Texture texture = highlightBuffer.getTexture();
                int width = texture.getWidth();
                int height = texture.getHeight();
                GLES20.glViewport(0, 0, width, height);
                spriteBatch.setScreenSize(width, height);
                // With blending off inside the cleared buffer, the card's colour and alpha are
                // written as they are instead of being mixed with the transparent clear colour.
                GLES20.glDisable(GLES20.GL_BLEND);
            } else {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }

            /* draw the card */
            if (!slideActive || toBuffer) {
                Card card = model.getDeck().getCard(hand.peek());
                spriteBatch.drawShadow(label.x + cardShadowSize.width, label.y
                        + cardShadowSize.height, 0);
                spriteBatch.drawCard(label.x, label.y, card.suit, card.rank - 1
                        , textureId, noSprite, 0.7F, 1.0F);
            }
        } finally {
            /* make sure to free up the frame buffer */
            if (toBuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                final CardSize s = theme.screenSize;
                int width = s.width;
                int height = s.height;
                spriteBatch.setScreenSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                // Clearing the dirty flag makes later frames of the same move skip the buffer
                // draw. The label moves to originPoint plus the negative shadow offset so the blit
                // lines the buffer's inset card up with originPoint.
                slideBufferDirty = false;
                label.x = originPoint.x + cardShadowOffset.width;
                label.y = originPoint.y + cardShadowOffset.height;
            }
        }

        /* draw the moving card from its buffer */
        if (slideActive) {
            Texture texture = highlightBuffer.getTexture();
            int width = texture.getWidth();
            int height = texture.getHeight();
            GLES20.glEnable(GLES20.GL_BLEND);
            // Source factor GL_ONE adds the buffer's colours unscaled, while the board behind is
            // reduced by the buffer's alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            spriteBatch.drawTexture(label.x, label.y, texture, 0, 0, width, height, 1.0F);
        }
    }

    /**
     * Draws a stack of cards on the board
     */
    private void drawPile(int index) {
        // Draws one stack onto whatever frame buffer is bound, choosing the look by stack type.
        // Fanned types 3 and 4 show one card per group of eight plus one, capped at three, as in
        // drawSelectionSprite. In phase 0 types 1 to 4 show card backs, and while waveActive is
        // set types 1 and 2 are left out because drawPileCards draws them turning over.
        StackTable stacks = model.getBoard();
        IntStack stack = model.getBoard().getStack(index);
        int cardCount = stack.size();
        int stackType = stack.getType();
        Point label = createLabel(index, false);
        Card card;

        switch (stackType) {
            // Type 0 shows only its top card face up, or the select sprite when empty.
            case 0: {
                if (cardCount > 0) {
                    card = model.getDeck().getCard(stack.peek());
                    spriteBatch.drawCard(label.x, label.y, card.suit, card.rank - 1, textureId
                            , cardSprite, 1.0F, 1.0F);
                } else {
                    spriteBatch.drawSprite(label.x, label.y, selectSprite, 1.0F);
                }
                break;
            }
            case 1: {
                // Type 1 shows only its top card, face up after phase 0.
                if (cardCount > 0 && !waveActive) {
                    if (model.getPhase() == 0) {
                        spriteBatch.drawCardBack(label.x, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                    } else {
                        card = model.getDeck().getCard(stack.peek());
                        spriteBatch.drawCard(label.x, label.y, card.suit, card.rank - 1, textureId
                                , cardSprite, 1.0F, 1.0F);
                    }
                }
                break;
            }
            case 2: {
                if (cardCount > 0 && !waveActive) {
                    // Type 2 draws every card from the bottom down the screen. Two cards are min(2
                    // * verticalStackOffset, maxVerticalStackOffset) apart, so a pair can spread
                    // wider when computeLayout has shrunk the offset: 40 with a maximum of 85
                    // gives 80. While this stack is selected with a card held, the pair uses the
                    // plain offset, matching where createLabel places the held card.
                    int cardY = label.y;
                    for (int i = 0; i < cardCount; i++) {
                        if (model.getPhase() == 0) {
                            spriteBatch.drawCardBack(label.x, cardY, backStyle, cardSprite, 1.0F, 1.0F);
                        } else {
                            card = model.getDeck().getCard(stack.get(i));
                            spriteBatch.drawCard(label.x, cardY, card.suit, card.rank - 1, textureId
                                    , cardSprite, 1.0F, 1.0F);
                        }

                        /* offset the next card depending on the selection */
                        int offset;
                        if (cardCount == 2) {
                            if (stage == index && model.getHand().size() > 0) {
                                cardY += verticalStackOffset;
                                continue;
                            }
                            offset = Math.min(verticalStackOffset * 2, maxVerticalStackOffset);
                        } else {
                            offset = verticalStackOffset;
                        }
                        cardY += offset;
                    }
                }
                break;
            }
            case 3: {
                // An empty middle pile outside a split, or once its shift is back to 0, shows the
                // pile sprite when model.canTurnBack() is true and the empty slot sprite
                // otherwise.
                if (cardCount <= 0 && (!pileSplitActive || midPileShift == 0.0F)) {
                    if (model.canTurnBack()) {
                        spriteBatch.drawSprite(label.x, label.y, pileSprite, 1.0F);
                    } else {
                        spriteBatch.drawSprite(label.x, label.y, emptySlotSprite, 1.0F);
                    }
                } else if (pileSplitActive) {
                    /* the rows follow the size of the last pile */
                    int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
                    if (rows == 4) {
                        rows = 3;
                    }
                    // During a split the positions come from midPileShift, which
                    // StackShiftAnimation moves between 1 and the row count, negated when
                    // mirrored. Negative with selection 0: row i appears once |shift| passes rows
                    // - 1 - i and slides in from one fan offset to the right. Otherwise every row
                    // is drawn and the next one is pushed right by a fraction of a fan offset
                    // taken from the shift: 3 rows at shift 2 give (2 - 1) / 2 = 0.5 of an offset.
                    int offsetX = label.x;
                    // A negative shift with selection 0 first draws the pile sprite under the
                    // incoming rows.
                    if (midPileShift < 0.0F && selection == 0) {
                        spriteBatch.drawSprite(offsetX, label.y, pileSprite, 1.0F);
                    }
                    for (int i = 0; i < rows; i++) {
                        float shift = midPileShift;
                        float offset;
                        if (shift < 0.0F) {
                            if (selection == 0) {
                                offsetX = label.x + horizontalStackOffset * i;
                                float progress = Math.abs(shift) - (rows - 1 - i);
                                if (progress >= 0.0F && progress <= 1.0F) {
                                    offsetX = (int) (offsetX + (1.0F - progress) * horizontalStackOffset);
                                }
                                if (progress > 0.0F) {
                                    spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                                }
                                continue;
                            }
                            spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                            offset = Math.abs(midPileShift) - i - 1.0F;
                        } else {
                            spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                            if (rows > 2) {
                                offset = (midPileShift - 1.0F) / 2.0F;
                            } else if (rows > 1) {
                                offset = midPileShift - 1.0F;
                            } else {
                                offset = 0.0F;
                            }
                        }

                        /* adjust the offset horizontally */
                        if (offset > 1.0F) {
                            offsetX += horizontalStackOffset;
                        } else if (offset > 0.0F) {
                            offsetX = (int) (offsetX + offset * horizontalStackOffset);
                        }
                    }
                } else {
                    // Normal fanned middle pile: rows - 1 backs stepped right by the fan offset,
                    // then the top card at the last step.
                    int offsetX = label.x;
                    int rows = cardCount / 8 + 1;
                    if (rows == 4) {
                        rows = 3;
                    }
                    if (model.getPhase() == 0) {
                        for (int i = 0; i < rows; i++) {
                            spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                            offsetX += horizontalStackOffset;
                        }
                    } else {
                        for (int i = 0; i < rows - 1; i++) {
                            spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                            offsetX += horizontalStackOffset;
                        }

                        /* see if the top card is being flipped */
                        if (model.getPhase() != 2 && (model.getPhase() != 6 || model.getSubState() != 1)
                                && model.getPhase() != 7 || model.getSelected() != index) {
                            // compactStack is set while a rotating card is travelling onto a type
                            // 3 pile, so the face is not drawn here ahead of the arriving card;
                            // the same back or empty marker is drawn instead.
                            if (compactStack) {
                                if (cardCount % 8 > 0 && cardCount > 1) {
                                    spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                                } else if (cardCount == 1) {
                                    if (model.canTurnBack()) {
                                        spriteBatch.drawSprite(label.x, label.y, pileSprite, 1.0F);
                                    } else {
                                        spriteBatch.drawSprite(label.x, label.y, emptySlotSprite, 1.0F);
                                    }
                                }
                            } else {
                                card = model.getDeck().getCard(stack.peek());
                                spriteBatch.drawCard(offsetX, label.y, card.suit, card.rank - 1, textureId
                                        , cardSprite, 1.0F, 1.0F);
                            }
                        } else {
                            rotationAngle = 180.0F;
                            if (cardCount % 8 > 0 && cardCount > 1) {
                                spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                            } else if (cardCount == 1) {
                                if (model.canTurnBack()) {
                                    spriteBatch.drawSprite(label.x, label.y, pileSprite, 1.0F);
                                } else {
                                    spriteBatch.drawSprite(label.x, label.y, emptySlotSprite, 1.0F);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                // The last pile shows only its select sprite when empty or while pendingCard is
                // set; during a flip between the two piles that top card is drawn by drawPileCards
                // at originPoint instead.
                if (cardCount > 0 && pendingCard == null) {
                    if (pileSplitActive) {
                        // Split of the last pile: only its top rows cards are drawn (startRow =
                        // lastSize - rows, so 17 cards draw cards 14 to 16), all but the last as
                        // plain card sprites and the last face up. ratio is |lastPileShift| and is
                        // used only while the shift is negative. Negative with a selection other
                        // than 0: cards slide in from one fan offset to the right as in the middle
                        // pile; otherwise each next card is pushed right by a fraction of a fan
                        // offset from the shift.
                        int lastSize = model.getBoard().getStack(stacks.lastIndex).size();
                        int rows = lastSize / 8 + 1;
                        if (rows == 4) {
                            rows = 3;
                        }
                        int offsetX = label.x;
                        float ratio;
                        if (lastPileShift == 0.0F) {
                            ratio = 3.0F;
                        } else {
                            ratio = Math.abs(lastPileShift);
                        }
                        int startRow = lastSize - rows;
                        if (startRow < 0) {
                            startRow = 0;
                        }
                        if (lastPileShift < 0.0F && selection == 1) {
                            spriteBatch.drawSprite(label.x, label.y, selectSprite, 1.0F);
                        }
                        for (int i = startRow; i < lastSize; i++) {
                            card = model.getDeck().getCard(stack.get(i));

                            /* only the top card shows its face */
                            boolean covered = i + 1 < lastSize;
                            float offset;
                            if (lastPileShift < 0.0F) {
                                if (selection != 0) {
                                    int row = i - startRow;
                                    offsetX = label.x + row * horizontalStackOffset;
                                    float progress = ratio - (rows - 1 - row);
                                    if (progress >= 0.0F && progress <= 1.0F) {
                                        offsetX = (int) (offsetX + (1.0F - progress) * horizontalStackOffset);
                                    }
                                    if (progress > 0.0F) {
                                        if (covered) {
                                            spriteBatch.drawSprite(offsetX, label.y, cardSprite, 1.0F);
                                            continue;
                                        }
                                        spriteBatch.drawCard(offsetX, label.y, card.suit, card.rank - 1
                                                , textureId, cardSprite, 1.0F, 1.0F);
                                    }
                                    continue;
                                }
                                if (covered) {
                                    spriteBatch.drawSprite(offsetX, label.y, cardSprite, 1.0F);
                                } else {
                                    spriteBatch.drawCard(offsetX, label.y, card.suit, card.rank - 1
                                            , textureId, cardSprite, 1.0F, 1.0F);
                                }
                                offset = ratio - (i - startRow) - 1.0F;
                            } else {
                                if (covered) {
                                    spriteBatch.drawSprite(offsetX, label.y, cardSprite, 1.0F);
                                } else {
                                    spriteBatch.drawCard(offsetX, label.y, card.suit, card.rank - 1
                                            , textureId, cardSprite, 1.0F, 1.0F);
                                }
                                if (rows > 2) {
                                    offset = (lastPileShift - 1.0F) / 2.0F;
                                } else if (rows <= 1) {
                                    offset = 0.0F;
                                } else {
                                    offset = lastPileShift - 1.0F;
                                }
                            }

                            /* adjust the offset horizontally */
                            if (offset > 1.0F) {
                                offsetX += horizontalStackOffset;
                            } else if (offset > 0.0F) {
                                offsetX = (int) (offsetX + offset * horizontalStackOffset);
                            }
                        }
                    } else {
                        // Normal last pile: rows - 1 plain card sprites stepped right, then the
                        // top card face up at the last step, so only the top card's face shows.
                        int offsetX = label.x;
                        int rows = cardCount / 8 + 1;
                        if (rows == 4) {
                            rows = 3;
                        }
                        if (model.getPhase() == 0) {
                            for (int i = 0; i < rows; i++) {
                                spriteBatch.drawCardBack(offsetX, label.y, backStyle, cardSprite, 1.0F, 1.0F);
                                offsetX += horizontalStackOffset;
                            }
                        } else {
                            for (int i = 0; i < rows - 1; i++) {
                                spriteBatch.drawSprite(offsetX, label.y, cardSprite, 1.0F);
                                offsetX += horizontalStackOffset;
                            }
                            card = model.getDeck().getCard(stack.peek());
                            spriteBatch.drawCard(offsetX, label.y, card.suit, card.rank - 1, textureId
                                    , cardSprite, 1.0F, 1.0F);
                        }
                    }
                } else {
                    spriteBatch.drawSprite(label.x, label.y, selectSprite, 1.0F);
                }
                break;
            }
        }
    }

    /**
     * Draws the cards turned by the wave and the flipping cards
     */
    private void drawPileCards() {
        // Draws, every frame and over the board buffer, the cards that turn or travel. During the
        // deal wave each card with a non-zero wave offset is drawn, rotated while its angle is
        // still negative and flat once it reaches 0. Outside the wave a card flipping between the
        // middle and last piles (pendingCard) is drawn at originPoint and ends the method. After
        // that the middle pile's top card may be drawn rotating, as checked below.
        if (waveActive) {
            StackTable stacks = model.getBoard();

            /* draw the cards of the row of stacks */
            for (int i = 0; i < topStackAngles.length; i++) {
                if (topStackOffsets[i] != 0.0F) {
                    // Row entries map to a column with i % 8. In variant 1 each of the 7 entries
                    // is the top card of its stack; otherwise entry i is card i / 8 of column i %
                    // 8, moved down by that many vertical offsets. Entry 19 is column 3, card 2,
                    // drawn two offsets below the label.
                    int index = stacks.separatorIndex + i % 8;
                    Point label = createLabel(index, false);
                    int cardId;
                    if (model.getVariant() == 1) {
                        cardId = model.getBoard().getStack(index).peek();
                    } else {
                        int row = i / 8;
                        cardId = model.getBoard().getStack(index).get(row);
                        label.y += row * verticalStackOffset;
                    }
                    Card card = model.getDeck().getCard(cardId);
                    float angle = topStackAngles[i];
                    if (angle < 0.0F) {
                        spriteBatch.drawRotatedCard(label.x, label.y, angle, card.suit
                                , card.rank - 1, textureId, backStyle, 1.0F, 1.0F);
                    } else {
                        spriteBatch.drawCard(label.x, label.y, card.suit, card.rank - 1
                                , textureId, cardSprite, 1.0F, 1.0F);
                    }
                }
            }

            /* draw the pyramid */
            for (int i = 0; i < 28; i++) {
                if (bottomStackOffsets[i] != 0.0F) {
                    // Pyramid entry i is stack i + 1, within createLabel's 1 to 28 range; its wave
                    // offset goes to drawRotatedCard as the last argument.
                    int index = i + 1;
                    Point label = createLabel(index, false);
                    Card card = model.getDeck().getCard(model.getBoard().getStack(index).peek());
                    float angle = bottomStackAngles[i];
                    if (angle < 0.0F) {
                        spriteBatch.drawRotatedCard(label.x, label.y, angle, card.suit
                                , card.rank - 1, textureId, backStyle, 1.0F
                                , bottomStackOffsets[i]);
                    } else {
                        spriteBatch.drawCard(label.x, label.y, card.suit, card.rank - 1
                                , textureId, cardSprite, 1.0F, 1.0F);
                    }
                }
            }
        } else {
            Card card = pendingCard;
            if (card != null) {
                spriteBatch.drawRotatedCard(originPoint.x, originPoint.y, rotationAngle, card.suit
                        , card.rank - 1, textureId, backStyle, 1.0F, 1.0F);
                return;
            }
        }

        /* see if the top card of the middle pile is flipped */
        if (model.getPhase() != 2 && model.getPhase() != 6 && model.getPhase() != 7) {
            return;
        }
        if (model.getPhase() == 6 && model.getSubState() == 2) {
            return;
        }
        StackTable stacks = model.getBoard();
        int selected = model.getSelected();
        int midIndex = stacks.midIndex;
        if (selected != midIndex && !compactStack) {
            return;
        }
        IntStack pile = stacks.getStack(midIndex);
        if (pile.size() > 0) {
            Point pileLabel = createLabel(stacks.midIndex, false);
            // The top card sits at the last fan step, (shownRows - 1) offsets right of the label.
            int rows = pile.size() / 8 + 1;
            int shownRows = rows == 4 ? 3 : rows;
            pileLabel.x += (shownRows - 1) * horizontalStackOffset;
            Card card = model.getDeck().getCard(pile.peek());
            spriteBatch.drawRotatedCard(pileLabel.x, pileLabel.y, rotationAngle, card.suit
                    , card.rank - 1, textureId, backStyle, 1.0F, 1.0F);
        }
        // In phase 7 the held card is also drawn rotating at originPoint, which CardMoveAnimation
        // moves.
        if (model.getPhase() == 7) {
            Card card = model.getDeck().getCard(model.getHand().peek());
            spriteBatch.drawRotatedCard(originPoint.x, originPoint.y, rotationAngle, card.suit
                    , card.rank - 1, textureId, backStyle, 1.0F, 1.0F);
        }
    }

    /**
     * Creates the frame buffer holding the background the board is drawn on.
     */
    private void createBackgroundBuffer() {
        // Renders the background once into a screen-sized buffer so full and partial board redraws
        // copy it instead of drawing the image and vignette again. drawFrame calls it when
        // backgroundDirty is set, which refresh does, also from onSurfaceChanged. A previous
        // buffer is released first.
        if (backgroundBuffer != null) {
            backgroundBuffer.release();
        }

        CardSize s = theme.screenSize;
        int screenWidth = s.width;
        int screenHeight = s.height;

        (backgroundBuffer = new FrameBuffer(screenWidth, screenHeight, GLES20.GL_NEAREST
                , GLES20.GL_NEAREST)).create();
        Texture bgImage = new Texture(theme.backgroundResourceId, GLES20.GL_NEAREST
                , GLES20.GL_NEAREST);
        // The image texture is loaded only for this draw and released at the end; the buffer keeps
        // the result.
        bgImage.load();

        /* draw the background image */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, backgroundBuffer.getHandle());
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // With blending off the image replaces the cleared pixels outright; the vignette is then
        // alpha-blended over it.
        GLES20.glDisable(GLES20.GL_BLEND);
        spriteBatch.drawFullTexture(bgImage, 0, 0, screenWidth, screenHeight, 1.0F);

        /* draw the vignette effect on the background */
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        float height = screenHeight;
        // The vignette gets the screen size, a point at half the width, lengths of 0.9 and 1.1
        // times the screen height, and an array of eight float components.
        vignetteRenderer.draw(screenWidth, screenHeight, screenWidth * 0.5F
                , height * 0.9F, height * 1.1F, new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F});

        /* free up the texture */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        bgImage.release();
        Log.i("BACKGROUND", "Created@" + backgroundBuffer.getTexture().getHandle()
                + "(" + screenWidth + "," + screenHeight + ")");
    }

    /**
     * Determines the vertical layout of the row of stacks and the pyramid
     */
    private void computeLayout() {
        // Sets topY, the y of the row of stacks, and rowStep, the distance between pyramid rows,
        // from the height left below stackStartY. It needs cardSize, cardShadowOffset, pileMargin
        // and stackStartY from updateSize, which calls it last. cardShadowOffset.height is
        // negative, so adding it subtracts the shadow size.
        int variant = model.getVariant();
        int viewHeight = getViewHeight();
        int rowSpace;
        if (variant != 1) {
            if (variant == 2) {
                ThemeBase th = theme;
                boolean statusBar = th.hasStatusBar;
                int usableHeight = viewHeight - (statusBar ? th.statusBarHeight : 0);
                int cardHeight = cardSize.height;
                int shadowHeight = cardShadowOffset.height;
                int margin = this.pileMargin;
                int startY = this.stackStartY;
                // The vertical fan offset is the height left after two card heights, the pile
                // margin and stackStartY, divided by 8 and capped at maxVerticalStackOffset; the
                // row is then placed one card height and two offsets above the usable bottom.
                int offset = verticalStackOffset = (usableHeight - cardHeight * 2 + shadowHeight - margin - startY) / 8;
                int maxOffset = maxVerticalStackOffset;
                if (offset > maxOffset) {
                    verticalStackOffset = maxOffset;
                }
                rowSpace = (this.topY = viewHeight - cardHeight - verticalStackOffset * 2 + shadowHeight
                        - (statusBar ? th.statusBarHeight : 0)) - cardHeight - margin - startY;
            } else {
                ThemeBase th = theme;
                // Variant 0: topY is the usable height itself, and the space is measured with
                // topMargin instead of pileMargin.
                rowSpace = (this.topY = viewHeight - (th.hasStatusBar ? th.statusBarHeight : 0))
                        - cardSize.height - topMargin - this.stackStartY;
            }
        } else {
            int cardHeight = cardSize.height;
            // Variant 1: the row sits one card height above the bottom, adjusted by the negative
            // shadow offset and the status bar.
            int bottom = viewHeight - cardHeight + cardShadowOffset.height;
            ThemeBase th = theme;
            rowSpace = (this.topY = bottom - (th.hasStatusBar ? th.statusBarHeight : 0))
                    - cardHeight - this.pileMargin - this.stackStartY;
        }

        /* center the pyramid when the rows can't grow further */
        int step = rowSpace / 6;
        int maxStep = this.maxRowStep;
        if (step > maxStep) {
            rowStep = maxStep;
            int bottomY = this.topY;
            this.topY = bottomY - (bottomY - (maxStep * 6 + cardSize.height + this.pileMargin) - this.stackStartY) / 2;
        } else {
            rowStep = step;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new GL context loses earlier GL objects, so the shaders, the sprite batch and the menu
        // texture are loaded again. Each may still be null when updateSize has not created it yet.
        if (bgTexture != null) {
            bgTexture.load();
        }
        if (vignetteRenderer != null) {
            vignetteRenderer.load();
        }
        if (spriteBatch != null) {
            spriteBatch.load();
        }
        if (backgroundImage != null) {
            backgroundImage.load();
        }
    }

    /**
     * Frees the rendering resources
     */
    @Override
    public void releaseResources() {
        // bgTexture, vignetteRenderer and spriteBatch are used without null checks, so updateSize
        // must have run first. The frame buffers are set to null after release so they get
        // recreated: the drag and highlight buffers on next use, the board buffer in
        // onSurfaceChanged.
        bgTexture.release();
        vignetteRenderer.release();
        if (backgroundImage != null) {
            backgroundImage.release();
        }
        if (backgroundBuffer != null) {
            backgroundBuffer.detach();
        }
        spriteBatch.release();

        /* free up the frame buffers */
        if (boardBuffer != null) {
            boardBuffer.release();
            boardBuffer = null;
        }
        if (highlightBuffer != null) {
            highlightBuffer.release();
            highlightBuffer = null;
        }
        if (dragBuffer != null) {
            dragBuffer.release();
            dragBuffer = null;
        }
    }

    /**
     * Marks the card textures to be loaded again
     */
    @Override
    public void invalidateTextures() {
        // Only sets the flag; the next loadTextures run then reloads the sheets.
        texturesDirty = true;
    }

    /**
     * Prepares the image of the card under the pointer for dragging
     *
     * @param x The x position of the event
     * @param y The y position of the event
     */
    @Override
    public void onPointerPressed(int x, int y) {
        // hitTest with pickBase true rejects empty row stacks, and 100 is its value for no stack.
        // The top card is kept in hoveredCard and drawn into the drag buffer by renderTask, which
        // is handed to view.runOnGlThread because it makes GLES20 calls; an empty stack clears
        // hoveredCard and queues nothing.
        int index = hitTest(x, y, true);
        if (index == 100) {
            return;
        }

        /* get the top card of the picked stack */
        final IntStack cardStack = model.getBoard().getStack(index);
        if (cardStack.size() > 0) {
            hoveredCard = model.getDeck().getCard(cardStack.peek());
        } else {
            hoveredCard = null;
        }
        if (hoveredCard != null) {
            view.runOnGlThread(renderTask);
        }
    }

    @Override
    public void setBackStyle(int backStyle) {
        this.backStyle = backStyle;
    }

    /**
     * Recreates the background and redraws the board
     */
    @Override
    public void refresh() {
        // The background is rebuilt on the next drawFrame, ahead of the full board redraw in that
        // frame, since the board is drawn over a copy of it.
        backgroundDirty = true;
        redrawBoard(true);
    }

    @Override
    public void redrawBoard(boolean invalidate) {
        // Ignored while the view has no width yet; otherwise it flags a full board redraw for the
        // next drawFrame and, with invalidate, also calls clear().
        if (getViewWidth() == 0) {
            return;
        }
        redrawRequested = true;
        if (invalidate) {
            clear();
        }
    }

    /**
     * Marks a pile to be drawn again
     */
    @Override
    public void invalidatePile(int index) {
        // The middle and last piles get a partial redraw through drawPending slots 0 and 1; any
        // other index flags a full board redraw. StackShiftAnimation calls this on each step.
        StackTable board = model.getBoard();
        if (index == board.midIndex) {
            drawPending[0] = true;
        } else if (index == board.lastIndex) {
            drawPending[1] = true;
        } else {
            redrawRequested = true;
        }
    }

    /**
     * Updates the layout and optionally frees the card buffers
     */
    @Override
    public void setPaused(boolean cleanup) {
        // Recomputes the layout. With cleanup the highlight and drag buffers are released through
        // view.runOnGlThread and set to null; recreateHighlightBuffer and renderTask make them
        // again when needed.
        updateSize();
        if (cleanup) {
            Runnable release = new Runnable() {
                @Override
                public void run() {
                    if (highlightBuffer != null) {
                        highlightBuffer.release();
                        highlightBuffer = null;
                    }
                    if (dragBuffer != null) {
                        dragBuffer.release();
                        dragBuffer = null;
                    }
                }
            };
            view.runOnGlThread(release);
        }
    }

    /**
     * Sets the zoom of the cards for the current orientation
     */
    @Override
    public float setZoom(float zoom) {
        // The applied zoom is stored for the current orientation (0 is landscape), then updateSize
        // recomputes cardSize and the whole layout before the board is redrawn and cleared.
        float applied = super.setZoom(zoom);
        if (orientation == 0) {
            layoutModel.landscapeZoom = applied;
        } else {
            layoutModel.portraitZoom = applied;
        }
        updateSize();
        redrawBoard(true);
        return applied;
    }

    @Override
    public void checkSize(int width, int height) {
        // A size change drops the pressed card, ends any drag, stops the animateMoves chain before
        // its next move and cancels the running animator.
        super.checkSize(width, height);
        hoveredCard = null;
        stopDrag();
        cancelAnimations();
        if (sprites.isRunning()) {
            sprites.cancel();
        }
    }

    /**
     * Stops the chain of move animations
     */
    @Override
    public void cancelAnimations() {
        // Only sets a flag: animateMoves checks it before each next move, so the running move
        // still finishes and the chain still ends through its normal finish, notifying the caller.
        animationsCancelled = true;
    }

    /**
     * Loads the card textures on the rendering thread
     */
    @Override
    public void loadTextures() {
        // Texture work goes through view.runOnGlThread. The run does nothing unless texturesDirty
        // is set, and clears it only after loading. It picks sheets by the size tier in
        // layoutMode, the face style and detail from layoutModel and, for tier 5, the GL maximum
        // texture size and the current card width.
        view.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (!texturesDirty) {
                    return;
                }

                /* create the provider to load images from resource ids */
                Texture.BitmapProvider provider = new Texture.BitmapProvider() {
                    // Resources are fetched once per provider and reused for every sheet it
                    // decodes.
                    private final Resources resources = theme.context.getResources();

                    @Override
                    public Bitmap getBitmap(int resourceId) {
                        return theme.decodeResource(resources, resourceId);
                    }
                };

                /* destroy the textures first */
                Object altSecondary = null;
                // Both texture sets are cleared before any new sheet loads, so old and new sheets
                // are not held together; System.gc only asks the runtime to collect now.
                spriteBatch.setAltTextures(null, null);
                spriteBatch.setTextures(null, null);
                System.gc();

                /* load the textures based on the mode */
                int mode = layoutMode;
                if (mode == 5) {
                    int[] largeDetails = {0, CoreResourceIds.largeDetail1, CoreResourceIds.largeDetail2};
                    int[] altLargeDetails = {CoreResourceIds.altLargeDetail0, CoreResourceIds.altLargeDetail1
                            , CoreResourceIds.altLargeDetail2};
                    int[] mediumDetails = {0, CoreResourceIds.mediumDetail1, CoreResourceIds.mediumDetail2};
                    int[] altMediumDetails = {CoreResourceIds.altMediumDetail0, CoreResourceIds.altMediumDetail1
                            , CoreResourceIds.altMediumDetail2};
                    int[] maxTextureSize = new int[1];
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                    // Large sheets are used only when the GL maximum texture size is at least
                    // 2048.
                    boolean largeTextures = maxTextureSize[0] >= 2048;
                    int largeSheet;
                    int largeDetail;
                    int mediumSheet;
                    int mediumDetail;
                    int secondMediumSheet;
                    int secondLargeSheet;
                    int secondMediumDetail;
                    int secondLargeDetail;
                    // largeDetails and mediumDetails are read only when detail is not 0, so their 0
                    // entries are never used. detail must stay within 0..2 or the detail lookups
                    // throw.
                    if (layoutModel.faceStyle != 2 && layoutModel.detail != 0) {
                        // Face style 2 or detail 0 goes to the last else and loads only
                        // alternative sheets. Face style 1 loads only standard sheets. Any other
                        // face style mixes standard and alternative sheets as chosen below.
                        if (layoutModel.faceStyle != 1) {
                            if (largeTextures) {
                                // With large textures the mix follows the current card width: up
                                // to smallestCardWidth, standard large and medium only; from
                                // largestCardWidth up, alternative large and medium only; from
                                // half the base width up, standard large plus alternative large
                                // and medium; below that, standard large and medium plus
                                // alternative medium. Without large textures it is standard medium
                                // plus alternative medium.
                                int cardWidth = spriteBatch.getCardWidth();
                                if (cardWidth > smallestCardWidth) {
                                    if (cardWidth >= largestCardWidth) {
                                        largeSheet = CoreResourceIds.altCardsLarge;
                                        largeDetail = altLargeDetails[layoutModel.detail];
                                        mediumSheet = CoreResourceIds.altCardsMedium;
                                        mediumDetail = altMediumDetails[layoutModel.detail];
                                        secondLargeSheet = 0;
                                        secondMediumDetail = 0;
                                        secondMediumSheet = 0;
                                        secondLargeDetail = 0;
                                    } else if (cardWidth >= baseCardSize.width / 2) {
                                        largeSheet = CoreResourceIds.cardsLarge;
                                        largeDetail = largeDetails[layoutModel.detail];
                                        secondLargeSheet = CoreResourceIds.altCardsLarge;
                                        secondLargeDetail = altLargeDetails[layoutModel.detail];
                                        secondMediumSheet = CoreResourceIds.altCardsMedium;
                                        secondMediumDetail = altMediumDetails[layoutModel.detail];
                                        mediumDetail = 0;
                                        mediumSheet = 0;
                                    } else {
                                        largeSheet = CoreResourceIds.cardsLarge;
                                        largeDetail = largeDetails[layoutModel.detail];
                                        mediumSheet = CoreResourceIds.cardsMedium;
                                        mediumDetail = mediumDetails[layoutModel.detail];
                                        secondMediumSheet = CoreResourceIds.altCardsMedium;
                                        secondMediumDetail = altMediumDetails[layoutModel.detail];
                                        secondLargeSheet = 0;
                                        secondLargeDetail = 0;
                                    }
                                } else {
                                    largeSheet = CoreResourceIds.cardsLarge;
                                    largeDetail = largeDetails[layoutModel.detail];
                                    mediumSheet = CoreResourceIds.cardsMedium;
                                    mediumDetail = mediumDetails[layoutModel.detail];
                                    secondLargeSheet = 0;
                                    secondMediumDetail = 0;
                                    secondMediumSheet = 0;
                                    secondLargeDetail = 0;
                                }
                            } else {
                                mediumSheet = CoreResourceIds.cardsMedium;
                                secondMediumSheet = CoreResourceIds.altCardsMedium;
                                mediumDetail = mediumDetails[layoutModel.detail];
                                secondMediumDetail = altMediumDetails[layoutModel.detail];
                                largeSheet = 0;
                                secondLargeSheet = 0;
                                largeDetail = 0;
                                secondLargeDetail = 0;
                            }
                        } else {
                            if (largeTextures) {
                                largeSheet = CoreResourceIds.cardsLarge;
                                largeDetail = largeDetails[layoutModel.detail];
                            } else {
                                largeDetail = 0;
                                largeSheet = 0;
                            }
                            mediumSheet = CoreResourceIds.cardsMedium;
                            mediumDetail = mediumDetails[layoutModel.detail];
                            secondMediumSheet = 0;
                            secondLargeSheet = 0;
                            secondMediumDetail = 0;
                            secondLargeDetail = 0;
                        }
                    } else {
                        if (largeTextures) {
                            largeSheet = CoreResourceIds.altCardsLarge;
                            largeDetail = altLargeDetails[layoutModel.detail];
                        } else {
                            largeSheet = 0;
                            largeDetail = 0;
                        }
                        mediumSheet = CoreResourceIds.altCardsMedium;
                        mediumDetail = altMediumDetails[layoutModel.detail];
                        secondMediumSheet = 0;
                        secondLargeSheet = 0;
                        secondMediumDetail = 0;
                        secondLargeDetail = 0;
                    }

                    /* load the sprites, the large ones at full size and the medium ones at half size */
                    Object medium;
                    // Medium sheets load at half the tier's base, padded and highlight sizes,
                    // large sheets at full size. With a large sheet it becomes the first texture
                    // set and the medium one the second; otherwise the medium sheet is first and
                    // there is no second.
                    if (mediumSheet != 0) {
                        medium = spriteBatch.loadCardTextures(mediumSheet, mediumDetail, provider
                                , baseCardSize.width / 2, baseCardSize.height / 2
                                , zoomCardSize.width / 2, zoomCardSize.height / 2
                                , highlightCardSize.width / 2, highlightCardSize.height / 2);
                    } else {
                        medium = null;
                    }
                    Object first;
                    Object second;
                    if (largeSheet != 0) {
                        first = spriteBatch.loadCardTextures(largeSheet, largeDetail, provider
                                , baseCardSize.width, baseCardSize.height
                                , zoomCardSize.width, zoomCardSize.height
                                , highlightCardSize.width, highlightCardSize.height);
                        second = medium;
                    } else {
                        second = null;
                        first = medium;
                    }
                    spriteBatch.setTextures(first, second);
                    // Alternative sets load only when there is an alternative medium sheet; with
                    // an alternative large sheet as well, the large one becomes the first
                    // alternative set and the medium one the second, as for the standard sets.
                    if (secondMediumSheet != 0) {
                        Object altFirst = spriteBatch.loadCardTextures(secondMediumSheet, secondMediumDetail, provider
                                , baseCardSize.width / 2, baseCardSize.height / 2
                                , zoomCardSize.width / 2, zoomCardSize.height / 2
                                , highlightCardSize.width / 2, highlightCardSize.height / 2);
                        if (secondLargeSheet != 0) {
                            Object altLarge = spriteBatch.loadCardTextures(secondLargeSheet, secondLargeDetail, provider
                                    , baseCardSize.width, baseCardSize.height
                                    , zoomCardSize.width, zoomCardSize.height
                                    , highlightCardSize.width, highlightCardSize.height);
                            altSecondary = altFirst;
                            altFirst = altLarge;
                        }
                        spriteBatch.setAltTextures(altFirst, altSecondary);
                    }
                } else if (mode == 4) {
                    // Tier 4 loads medium sheets at the tier's own full base size. Face style 1
                    // loads only the standard sheet, face style 2 or detail 0 only the alternative
                    // one, and other styles both, the alternative set only when its detail id is
                    // non-zero.
                    int[] mediumDetails = {0, CoreResourceIds.mediumDetail1, CoreResourceIds.mediumDetail2};
                    int[] altMediumDetails = {CoreResourceIds.altMediumDetail0, CoreResourceIds.altMediumDetail1
                            , CoreResourceIds.altMediumDetail2};
                    int sheet;
                    int detail;
                    int altSheet;
                    int altDetail;
                    if (layoutModel.faceStyle != 2 && layoutModel.detail != 0) {
                        if (layoutModel.faceStyle == 1) {
                            sheet = CoreResourceIds.cardsMedium;
                            detail = mediumDetails[layoutModel.detail];
                            altSheet = 0;
                            altDetail = 0;
                        } else {
                            sheet = CoreResourceIds.cardsMedium;
                            altSheet = CoreResourceIds.altCardsMedium;
                            detail = mediumDetails[layoutModel.detail];
                            altDetail = altMediumDetails[layoutModel.detail];
                        }
                    } else {
                        sheet = CoreResourceIds.altCardsMedium;
                        detail = altMediumDetails[layoutModel.detail];
                        altSheet = 0;
                        altDetail = 0;
                    }
                    spriteBatch.setTextures(spriteBatch.loadCardTextures(sheet, detail, provider
                            , baseCardSize.width, baseCardSize.height
                            , zoomCardSize.width, zoomCardSize.height
                            , highlightCardSize.width, highlightCardSize.height), null);
                    if (altDetail != 0) {
                        spriteBatch.setAltTextures(spriteBatch.loadCardTextures(altSheet, altDetail, provider
                                , baseCardSize.width, baseCardSize.height
                                , zoomCardSize.width, zoomCardSize.height
                                , highlightCardSize.width, highlightCardSize.height), null);
                    }
                } else if (mode == 3) {
                    int sheet = CoreResourceIds.cardsSmall;
                    // Tier 3 has a single small sheet, with its detail picked by the detail setting.
                    int detail = (new int[]{CoreResourceIds.smallDetail0, CoreResourceIds.smallDetail1
                            , CoreResourceIds.smallDetail2})[layoutModel.detail];
                    // Loaded at the tier's full base size like tier 4; no alternative set is
                    // loaded.
                    spriteBatch.setTextures(spriteBatch.loadCardTextures(sheet, detail, provider
                            , baseCardSize.width, baseCardSize.height
                            , zoomCardSize.width, zoomCardSize.height
                            , highlightCardSize.width, highlightCardSize.height), null);
                }

                /* clear the dirty flag so that we don't load again */
                texturesDirty = false;
            }
        });
    }

    /**
     * Deals the board by turning the cards with a wave
     */
    @Override
    public void animateBoardReveal(Animator.AnimationListener listener) {
        // The wave sets its own two-second duration in its constructor and starts 100 ms from now.
        // Its onAnimationStart sets waveActive, which makes drawPile leave out type 1 and 2 cards
        // while drawPileCards turns them over.
        Animation wave = new WaveAnimation();
        wave.setStartTime(System.currentTimeMillis() + 100L);
        wave.setFillEnabled(true);
        wave.setFillBefore(true);
        wave.setInterpolator(new LinearInterpolator());
        sprites.addAnimation(wave);
        sprites.setListener(listener);
        view.setAnimationSequence(sprites);
        sprites.start();
    }

    /**
     * Performs the animations of the given list of moves one after the other
     */
    @Override
    public void animateMoves(SnapshotStack moves, int[] labels, Animator.AnimationListener listener) {
        /* create a listener to handle each move in sequence */
        Animator.AnimationListener wrapper = new Animator.AnimationListener() {
            // index starts at -1 because the first call, made directly below, advances it to 0.
            // The Move object is reused and filled by moves.getAt for each step. wasFocused first
            // holds the focus state at creation and is replaced when the first move starts.
            private int index = -1;
            private Move move = new Move(0, 0, 0);
            boolean wasFocused = focused;

            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each call ends the previous animation and starts the next move, until the list
                // is done or cancelAnimations has set the flag. labels needs an entry for every
                // move index.
                if (++index < moves.size() && !animationsCancelled) {
                    moves.getAt(index, move);

                    /* see if we simply need to flip the middle pile */
                    if (moves.size() == 1) {
                        int from = move.from;
                        if (from == move.to && from == model.getBoard().midIndex) {
                            startFlipAnimation(this);
                            return;
                        }
                    }
                    if (index == 0) {
                        // Focus is set for the whole chain on the first move; the negated result
                        // of setFocused(true) is kept and passed back to setFocused when the chain
                        // ends.
                        wasFocused = !setFocused(true);
                    }
                    startMoveAnimation(move.from, move.to, labels[index], this);
                    return;
                }

                /* all moves are done */
                setFocused(wasFocused);
                clear();
                listener.onAnimationEnd(animator);
            }
        };

        /* initialize the queue and start the first animation */
        animationsCancelled = false;
        // Starts the chain by calling the handler as if an animation had just ended; an empty list
        // goes straight to the end branch and notifies the caller at once.
        wrapper.onAnimationEnd(sprites);
    }

    /**
     * Performs a move from one stack to another
     */
    @Override
    public void animateMove(int from, int to, boolean compact, Animator.AnimationListener listener) {
        // A move from the middle pile to itself flips a card between the middle and last piles in
        // up to three steps: a pile shift, the move, then a shift of the other pile, with
        // pileSplitActive set throughout so drawPile draws from the shift values. Any other move
        // is one CardMoveAnimation, rotating the card or not as decided below.
        final StackTable stacks = model.getBoard();
        int midIndex = stacks.midIndex;
        if (from == midIndex && to == midIndex) {
            /* handle the finish of the animation */
            pileSplitActive = true;
            // Runs once the last step of the flip ends: resets midPileShift, redraws both piles
            // and ends the split. It removes itself through the overridden setAnimationListener,
            // which matters for the shared moveAnimation, since a later move would otherwise call
            // it again.
            Animation.AnimationListener finish = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    midPileShift = 0.0F;
                    invalidatePile(stacks.midIndex);
                    invalidatePile(stacks.lastIndex);
                    pileSplitActive = false;
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            };
            // The last pile's row count, capped at 3, decides whether there are shift steps: with
            // one row they are skipped and a pile is just redrawn.
            int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
            if (rows == 4) {
                rows = 3;
            }
            // compact reaches setup as the move's stackFlipped, so the card travels from the
            // middle pile's top to the last pile. First a mirrored backward shift of the middle
            // pile (mode 3), then the 450 ms move, then a forward shift of the last pile (mode 4),
            // each shift 108 ms, 666 ms in all when rows > 1.
            if (compact) {
                long startTime = System.currentTimeMillis();

                /* close the gaps in the pile */
                if (rows > 1) {
                    StackShiftAnimation shifting = new StackShiftAnimation();
                    shifting.setup(3, false, 0);
                    shifting.setReverse(true);
                    shifting.setStartTime(startTime);
                    shifting.setDuration(108L);
                    shifting.setFillEnabled(true);
                    shifting.setFillBefore(false);
                    shifting.setInterpolator(new LinearInterpolator());
                    sprites.addAnimation(shifting);
                    // Each step starts where the previous one ends, chained by start time rather
                    // than by listener.
                    startTime += shifting.getDuration();
                } else {
                    midPileShift = 0.0F;
                    invalidatePile(stacks.midIndex);
                }

                /* perform the move */
                CardMoveAnimation move = this.moveAnimation;
                move.setup(from, to, compact, false);
                move.setStartTime(startTime);
                move.setDuration(450L);
                move.setFillEnabled(true);
                move.setFillBefore(false);
                move.setInterpolator(new LinearInterpolator());
                sprites.addAnimation(move);

                /* fan the pile out again */
                if (rows > 1) {
                    StackShiftAnimation shifting = new StackShiftAnimation();
                    shifting.setup(4, compact, 0);
                    shifting.setStartTime(move.getStartTime() + move.getDuration());
                    shifting.setDuration(108L);
                    shifting.setFillEnabled(true);
                    shifting.setFillBefore(false);
                    shifting.setInterpolator(new LinearInterpolator());
                    shifting.setAnimationListener(finish);
                    sprites.addAnimation(shifting);
                } else {
                    move.setAnimationListener(finish);
                }
            } else {
                // Without compact the card travels from the last pile to the middle pile: a
                // mirrored backward shift of the last pile (mode 4) first, then the move, then a
                // forward shift of the middle pile (mode 3).
                long startTime = System.currentTimeMillis();

                /* close the gaps in the pile */
                if (rows > 1) {
                    StackShiftAnimation shifting = new StackShiftAnimation();
                    shifting.setup(4, compact, 0);
                    shifting.setReverse(true);
                    shifting.setStartTime(startTime);
                    shifting.setDuration(108L);
                    shifting.setFillEnabled(true);
                    shifting.setFillBefore(false);
                    shifting.setInterpolator(new LinearInterpolator());
                    sprites.addAnimation(shifting);
                    startTime += shifting.getDuration();
                } else {
                    midPileShift = 0.0F;
                    invalidatePile(stacks.lastIndex);
                }

                /* perform the move */
                CardMoveAnimation move = this.moveAnimation;
                move.setup(from, to, compact, false);
                move.setStartTime(startTime);
                move.setDuration(450L);
                move.setFillEnabled(true);
                move.setFillBefore(false);
                move.setInterpolator(new LinearInterpolator());
                sprites.addAnimation(move);

                /* fan the pile out again */
                if (rows > 1) {
                    StackShiftAnimation shifting = new StackShiftAnimation();
                    shifting.setup(3, true, 0);
                    shifting.setStartTime(move.getStartTime() + move.getDuration());
                    shifting.setDuration(108L);
                    shifting.setFillEnabled(true);
                    shifting.setFillBefore(false);
                    shifting.setInterpolator(new LinearInterpolator());
                    shifting.setAnimationListener(finish);
                    sprites.addAnimation(shifting);
                } else {
                    move.setAnimationListener(finish);
                }
            }
        } else {
            /* see if the card needs to be flipped on the way */
            boolean rotating;
            // The card rotates when it leaves a non-empty, selected middle pile, or lands on a
            // non-empty middle pile that is selected or when compact is set. Phase 6 with
            // sub-state 2 never rotates and phase 7 always does. A rotating move lasts 360 ms
            // against 180 for a plain one; CardMoveAnimation moves a rotating card during only
            // half of it, so the travel takes about 180 ms either way.
            if (from == midIndex && stacks.getStack(from).size() > 0 && model.getSelected() == stacks.midIndex
                    || to == stacks.midIndex && model.getBoard().getStack(to).size() > 0
                    && (model.getSelected() == stacks.midIndex || compact)) {
                rotating = true;
            } else {
                rotating = false;
            }
            if (model.getPhase() == 6) {
                if (model.getSubState() == 2) {
                    rotating = false;
                }
            } else if (model.getPhase() == 7) {
                rotating = true;
            }
            int duration = rotating ? 360 : 180;
            CardMoveAnimation move = this.moveAnimation;
            move.setup(from, to, compact, rotating);
            move.setStartTime(System.currentTimeMillis());
            move.setDuration(duration);
            move.setFillEnabled(true);
            move.setFillBefore(false);
            move.setInterpolator(new LinearInterpolator());
            sprites.addAnimation(move);
        }
        sprites.setListener(listener);
        view.setAnimationSequence(sprites);
        sprites.start();
    }

    /**
     * Returns the position of a stack
     */
    @Override
    public Point createLabel(int pos, boolean full) {
        // Returns a new Point on each call, so callers may shift it freely. Index 0 is the first
        // stack, at the top corner opposite the piles: right when selection is 0, left otherwise.
        final Point origin = new Point(0, 0);
        if (pos == 0) {
            if (selection == 0) {
                origin.x = rightX;
                origin.y = topMargin;
            } else {
                origin.x = leftStart;
                origin.y = topMargin;
            }
        } else {
            if (pos < 29) {
                /* find the pyramid row of the card and shift it to the left */
                int stackIndex = -1;
                // Finds the pyramid row: stackIndex ends as the last row whose first index in
                // CUMULATIVE_OFFSETS is not above pos, which needs the table ascending with an
                // entry above 28. stackLevel is the card's place within its row.
                while (pos >= PuzzleGame.CUMULATIVE_OFFSETS[stackIndex + 1]) {
                    stackIndex++;
                }
                int stackLevel = pos - PuzzleGame.CUMULATIVE_OFFSETS[stackIndex];
                // updateSize sets stepSpacing to 2 * stackStep - cardSize.width, so cardSize.width
                // + stepSpacing is 2 * stackStep and x = centerX + stackStep * (2 * level - row).
                // Each row starts one step further left and its cards are two steps apart, so
                // every card sits centred between the two below it; row 2, level 1 lands exactly
                // on centerX.
                origin.x = centerX - stackStep * stackIndex
                        + stackLevel * (cardSize.width + stepSpacing);
                origin.y = stackStartY + stackIndex * rowStep;
                return origin;
            }
            // Variant 2 columns are spaced by spacingX from wideRowX. With full set the y moves to
            // where a card would go: below the last card when the column is selected (one card
            // uses the wider pair spacing), otherwise onto its top card.
            if (model.getVariant() == 2) {
                origin.x = wideRowX + (pos - model.getBoard().separatorIndex)
                        * (cardSize.width + spacingX);
                origin.y = topY;
                if (full) {
                    /* determine the y offset from the cards on the stack */
                    int cardsOnPile = model.getBoard().getStack(pos).size();
                    if (model.getSelected() == pos) {
                        if (cardsOnPile == 1) {
                            origin.y += Math.min(verticalStackOffset * 2,
                                    maxVerticalStackOffset);
                        } else {
                            origin.y += cardsOnPile * verticalStackOffset;
                        }
                    } else if (cardsOnPile == 2) {
                        origin.y += Math.min(verticalStackOffset * 2,
                                maxVerticalStackOffset);
                    } else {
                        origin.y += (cardsOnPile - 1) * verticalStackOffset;
                    }
                }
            } else if (pos == model.getBoard().midIndex) {
                // The middle and last piles sit side by side at the top margin, from leftStart
                // when selection is 0, or ending at rightX with room for two fan offsets when
                // selection is 1, the last pile then on the left.
                if (selection == 0) {
                    origin.x = leftStart;
                    origin.y = topMargin;
                } else {
                    origin.x = rightX - horizontalStackOffset * 2;
                    origin.y = topMargin;
                }
            } else if (pos == model.getBoard().lastIndex) {
                if (selection == 0) {
                    origin.x = leftStart + cardSize.width + cardGap;
                    origin.y = topMargin;
                } else {
                    origin.x = rightX - horizontalStackOffset * 2 - cardSize.width
                            - cardGap;
                    origin.y = topMargin;
                }
            } else {
                // Any other index is on the row of stacks, spaced by stepSpacing from stackStartX
                // at topY.
                origin.x = stackStartX + (pos - model.getBoard().separatorIndex)
                        * (cardSize.width + stepSpacing);
                origin.y = topY;
            }
        }
        return origin;
    }

    /**
     * Called when the user taps on the screen
     *
     * @param x The x position of the event
     * @param y The y position of the event
     */
    @Override
    public void returnCards(int x, int y) {
        hitTest(x, y, true);
    }

    /**
     * Called when the user drags a card on the screen
     *
     * @param x The x position of the event
     * @param y The y position of the event
     */
    @Override
    public void onPointerDragged(int x, int y) {
        // Dragging happens only in phase 1. The first move of a drag checks that the press point
        // was on a stack and plays a sound; later moves skip that check.
        if (model.getPhase() == 1) {
            if (!dragging) {
                Point lastDown = view.getPointerPressedPoint();
                if (hitTest(lastDown.x, lastDown.y, true) == 100) {
                    return;
                }
                view.getSound().playSound(3);
            }

            /* determine the position to display the card */
            dragOffset.x = x - cardSize.width / 2;
            // The card is centred on the pointer and raised by dragLiftOffset, which updateSize
            // makes non-zero only for small cards.
            dragOffset.y = y - cardSize.height / 2 - dragLiftOffset;
            dragging = true;

            /* fade the card in with the distance from the pressed point */
            Point lastDown = view.getPointerPressedPoint();
            // Alpha grows with the larger of the x and y distances from the press point and
            // reaches 0.5 at one card width: 40 pixels with a 100-pixel card gives 0.2.
            int diff = Math.max(Math.abs(lastDown.x - x), Math.abs(lastDown.y - y));
            int cardWidth = cardSize.width;
            dragAlpha = diff <= cardWidth ? diff * 0.5F / cardWidth : 0.5F;

            /* request a redraw to animate the drag */
            requestRedraw();
        }
    }

    @Override
    public void stopDrag() {
        dragging = false;
    }

    /**
     * Returns the index of the stack under the pointer, or 100 if there is none
     */
    @Override
    public int hitTest(int x, int y, boolean pickBase) {
        // Returns the stack under (x, y), or 100 for none. The checks run in order: the two piles,
        // then the row of stacks in variants 1 and 2, then the playable pyramid cards, and stack 0
        // last. With pickBase, empty row stacks and, in variant 2, points below a column's last
        // card count as misses.
        int variant = model.getVariant();
        int pick;
        if (variant == 0) {
            if (selection == 0) {
                Rect2 rect = new Rect2(leftStart, topMargin, cardSize.width * 2
                        + cardGap, cardSize.height);
                if (containsPoint(x, y, rect)) {
                    // The pile area is split at the middle of the gap: the left part is the middle
                    // pile when selection is 0, and selection 1 swaps the two.
                    if (x < rect.x + cardSize.width + cardGap / 2) {
                        pick = model.getBoard().midIndex;
                    } else {
                        pick = model.getBoard().lastIndex;
                    }
                } else {
                    pick = 100;
                }
            } else {
                Rect2 rect = new Rect2(rightX - horizontalStackOffset * 2
                        - cardSize.width - cardGap, topMargin, cardSize.width * 2
                        + cardGap + horizontalStackOffset * 2, cardSize.height);
                if (containsPoint(x, y, rect)) {
                    if (x < rect.x + cardSize.width + cardGap / 2) {
                        pick = model.getBoard().lastIndex;
                    } else {
                        pick = model.getBoard().midIndex;
                    }
                } else {
                    pick = 100;
                }
            }
        } else if (variant == 1) {
            Rect2 rect;
            if (selection == 0) {
                rect = new Rect2(leftStart, topMargin, cardSize.width * 2 + cardGap, cardSize.height);
            } else {
                rect = new Rect2(rightX - horizontalStackOffset * 2 - cardSize.width - cardGap, topMargin
                        , cardSize.width * 2 + cardGap + horizontalStackOffset * 2, cardSize.height);
            }
            if (containsPoint(x, y, rect)) {
                if (selection == 0) {
                    if (x < rect.x + cardSize.width + cardGap / 2) {
                        pick = model.getBoard().midIndex;
                    } else {
                        pick = model.getBoard().lastIndex;
                    }
                } else if (x < rect.x + cardSize.width + cardGap / 2) {
                    pick = model.getBoard().lastIndex;
                } else {
                    pick = model.getBoard().midIndex;
                }
            } else {
                // The column is x measured from half a spacing left of the row, divided by one
                // card plus one spacing. Example: stackStartX 100, stepSpacing 20, card 120: x =
                // 400 gives (400 - 90) / 140 = 2, so separatorIndex + 2.
                Rect2 row = new Rect2(stackStartX, topY, cardSize.width * 7
                        + stepSpacing * 6, getViewHeight() - topY);
                if (containsPoint(x, y, row)) {
                    row.x -= stepSpacing / 2;
                    pick = model.getBoard().separatorIndex + (x - row.x) / (stepSpacing + cardSize.width);
                    if (pickBase && model.getBoard().getStack(pick).size() == 0) {
                        pick = 100;
                    }
                } else {
                    pick = 100;
                }
            }
        } else if (variant == 2) {
            Rect2 rect = new Rect2(wideRowX, topY, cardSize.width * 8 + spacingX * 7, getViewHeight() - topY);
            if (containsPoint(x, y, rect)) {
                rect.x -= spacingX / 2;
                pick = model.getBoard().separatorIndex + (x - rect.x) / (spacingX + cardSize.width);
                if (pickBase) {
                    int size = model.getBoard().getStack(pick).size();
                    int top = rect.y;
                    // A column reaches one card height plus size - 1 offsets below the row's top;
                    // a point below that misses.
                    if (size == 0 || top + (cardSize.height + (size - 1) * verticalStackOffset) < y) {
                        pick = 100;
                    }
                }
            } else {
                pick = 100;
            }
        } else {
            pick = 100;
        }

        /* check the playable cards of the pyramid */
        if (pick == 100) {
            // The pyramid is tested only when nothing else was hit. For each column the model
            // reports playable, the card from cardIndexInColumn is tested with a box one spacing
            // wider, centred on the card.
            Rect2 rect = new Rect2(0, 0, cardSize.width + stepSpacing, cardSize.height);
            for (int i = 0; i < 7; i++) {
                if (model.isColumnPlayable(i)) {
                    int index = model.cardIndexInColumn(i);
                    final Point stackLabel = createLabel(index, false);
                    rect.x = stackLabel.x - stepSpacing / 2;
                    rect.y = stackLabel.y;
                    if (containsPoint(x, y, rect)) {
                        pick = index;
                        break;
                    }
                }
            }
        }

        /* the first stack is picked last */
        if (pick == 100 && containsPoint(x, y, selection == 0
                ? new Rect2(rightX, topMargin, cardSize.width, cardSize.height)
                : new Rect2(leftStart, topMargin, cardSize.width, cardSize.height))) {
            // Stack 0 is tested last and only on a miss, at the top corner opposite the piles.
            return 0;
        }
        return pick;
    }

    /**
     * Recomputes the layout for the screen
     */
    @Override
    protected void updateSize() {
        // Recomputes every size and position in a fixed order: tier and card sizes, margins, the
        // width range, the zoomed card and the ratios from it; on a tier change the sprite batch
        // is recreated before its shadow size is read; the horizontal layout then needs the
        // shadow-adjusted hand area, and computeLayout runs last.
        super.updateSize();

        /* determine if landscape or portrait mode */
        ThemeBase th = theme;
        CardSize screen = th.screenSize;
        // Orientation 0 is landscape and 1 portrait; computeCardWidths, setZoom and the layout
        // below all depend on it.
        orientation = screen.width > screen.height ? 0 : 1;

        /* get the sprites based on the screen size */
        final int prevLayout = layoutMode;
        // Screen classes 5 and up use tier 5 with 184x284 sheet cards, 3 and 4 use tier 4 with
        // 92x142, lower ones tier 3 with 46x71. The CardSize objects are replaced only when the
        // tier changes, because the code below writes into them on every call.
        int sizeTier = th.screenClass;
        if (sizeTier >= 5) {
            layoutMode = 5;
            if (prevLayout != 5) {
                cardSize = new CardSize(184, 284);
                baseCardSize = new CardSize(184, 284);
                handAreaSize = new CardSize(200, 300);
                zoomCardSize = new CardSize(200, 300);
                cardShadowOffset = new CardSize(0, 0);
                highlightCardSize = new CardSize(228, 328);
                cardShadowSize = new CardSize(20, 20);
            }
            // Margins start from the tier's base value and grow by the status bar height and side
            // inset when the theme applies insets; both are set before computeCardWidths, which
            // reads them.
            topMargin = 8;
            sideMargin = 8;
            ThemeBase insets = theme;
            if (insets.applyInsets) {
                topMargin = insets.statusBarHeight + 8;
                sideMargin = insets.sideInset + 8;
            }
            CardSize size = insets.screenSize;
            int[] widths = computeCardWidths(size.width, size.height, orientation);
            maxCardWidth = widths[0];
            minCardWidth = widths[1];
            CardSize rotated = theme.screenSize;
            // Tier 5 also measures the other orientation, with width and height swapped, so
            // largestCardWidth and smallestCardWidth span both; loadTextures compares the card
            // width against them. The other tiers leave those two fields unchanged.
            int[] rotatedWidths = computeCardWidths(rotated.height, rotated.width, orientation == 1 ? 0 : 1);
            largestCardWidth = Math.max(maxCardWidth, rotatedWidths[0]);
            smallestCardWidth = Math.min(minCardWidth, rotatedWidths[1]);
            float zoom;
            if (orientation == 0) {
                float landscapeZoom = layoutModel.landscapeZoom;
                // A negative stored zoom is replaced by 1.0, and the value super.setZoom returns
                // is used as the zoom.
                zoom = landscapeZoom < 0.0F ? super.setZoom(1.0F) : super.setZoom(landscapeZoom);
            } else {
                float portraitZoom = layoutModel.portraitZoom;
                zoom = portraitZoom < 0.0F ? super.setZoom(1.0F) : super.setZoom(portraitZoom);
            }
            // The zoom interpolates between the smallest and largest width: 104 and 139 at zoom
            // 0.5 give 104 + round(17.5) = 122, and a height of 284 * 122 / 184 = 188.
            cardSize.width = minCardWidth + Math.round((maxCardWidth - minCardWidth) * zoom);
            cardSize.height = baseCardSize.height * cardSize.width / baseCardSize.width;
            cardShadowSize.width = Math.round(cardSize.width * 0.1F);
            cardShadowSize.height = cardShadowSize.width;
            this.maxStackStep = Math.round(cardSize.width * 0.7F);
            maxSpacingX = Math.round(cardSize.width * 0.28F);
            pileMargin = Math.round(cardSize.height * 0.14F);
            cardGap = Math.round(cardSize.width * 0.42F);
            // Every other metric is a fixed share of the zoomed card: a 122x188 card gives a
            // moving-card shadow of 12, maxStackStep 85, maxSpacingX 34, a card gap of 51, a pile
            // margin of 26 and fan offsets of 56 vertical and 8 horizontal.
            verticalStackOffset = maxVerticalStackOffset = Math.round(cardSize.height * 0.3F);
            horizontalStackOffset = Math.max(8, Math.round(cardSize.height * 0.044F));
            topMargin = Math.max(topMargin, Math.round(cardSize.height * 0.036F));
            leftStart = Math.max(sideMargin, Math.round(cardSize.height * 0.036F));
            hoverOffset = Math.max(4, Math.round(cardSize.height * 0.0333F));
            int cardHeight = cardSize.height;
            int density = theme.densityDpi;
            float heightRatio = (float) cardHeight / density;
            // dragLiftOffset applies only to cards under 0.8 inch tall (height over dpi): half the
            // height short of 0.8 inch, in pixels, at most a third of the card. A 188-pixel card
            // at 480 dpi is 0.39 inch, so (0.8 - 0.39) * 480 / 2 = 98, capped at 62.
            dragLiftOffset = heightRatio > 0.8F ? 0 : Math.min(cardHeight / 3, (int) Math.round((0.8 - heightRatio) * density) / 2);
        } else if (sizeTier >= 3) {
            // Tier 4 repeats tier 5's steps with half-size sheets and lower floors for the fan and
            // hover offsets, without measuring the other orientation.
            layoutMode = 4;
            if (prevLayout != 4) {
                cardSize = new CardSize(92, 142);
                baseCardSize = new CardSize(92, 142);
                handAreaSize = new CardSize(100, 150);
                zoomCardSize = new CardSize(100, 150);
                cardShadowOffset = new CardSize(0, 0);
                highlightCardSize = new CardSize(114, 164);
                cardShadowSize = new CardSize(10, 10);
            }
            topMargin = 4;
            sideMargin = 4;
            ThemeBase insets = theme;
            if (insets.applyInsets) {
                topMargin = insets.statusBarHeight + 4;
                sideMargin = insets.sideInset + 4;
            }
            CardSize size = insets.screenSize;
            int[] widths = computeCardWidths(size.width, size.height, orientation);
            maxCardWidth = widths[0];
            minCardWidth = widths[1];
            float zoom;
            if (orientation == 0) {
                float landscapeZoom = layoutModel.landscapeZoom;
                zoom = landscapeZoom < 0.0F ? super.setZoom(1.0F) : super.setZoom(landscapeZoom);
            } else {
                float portraitZoom = layoutModel.portraitZoom;
                zoom = portraitZoom < 0.0F ? super.setZoom(1.0F) : super.setZoom(portraitZoom);
            }
            cardSize.width = minCardWidth + Math.round((maxCardWidth - minCardWidth) * zoom);
            cardSize.height = baseCardSize.height * cardSize.width / baseCardSize.width;
            cardShadowSize.width = Math.round(cardSize.width * 0.1F);
            cardShadowSize.height = cardShadowSize.width;
            this.maxStackStep = Math.round(cardSize.width * 0.7F);
            maxSpacingX = Math.round(cardSize.width * 0.28F);
            pileMargin = Math.round(cardSize.height * 0.14F);
            cardGap = Math.round(cardSize.width * 0.42F);
            verticalStackOffset = maxVerticalStackOffset = Math.round(cardSize.height * 0.3F);
            horizontalStackOffset = Math.max(5, Math.round(cardSize.height * 0.044F));
            topMargin = Math.max(topMargin, Math.round(cardSize.height * 0.036F));
            leftStart = Math.max(sideMargin, Math.round(cardSize.height * 0.036F));
            hoverOffset = Math.max(2, Math.round(cardSize.height * 0.0333F));
            int cardHeight = cardSize.height;
            int density = theme.densityDpi;
            float heightRatio = (float) cardHeight / density;
            dragLiftOffset = heightRatio > 0.8F ? 0 : Math.min(cardHeight / 3, (int) Math.round((0.8 - heightRatio) * density) / 2);
        } else {
            // Tier 3 repeats the same steps with quarter-size sheets.
            layoutMode = 3;
            if (prevLayout != 3) {
                cardSize = new CardSize(46, 71);
                baseCardSize = new CardSize(46, 71);
                handAreaSize = new CardSize(50, 75);
                zoomCardSize = new CardSize(50, 75);
                cardShadowOffset = new CardSize(0, 0);
                highlightCardSize = new CardSize(56, 82);
                cardShadowSize = new CardSize(5, 5);
            }
            topMargin = 2;
            sideMargin = 2;
            ThemeBase insets = theme;
            if (insets.applyInsets) {
                topMargin = insets.statusBarHeight + 2;
                sideMargin = insets.sideInset + 2;
            }
            CardSize size = insets.screenSize;
            int[] widths = computeCardWidths(size.width, size.height, orientation);
            maxCardWidth = widths[0];
            minCardWidth = widths[1];
            float zoom;
            if (orientation == 0) {
                float landscapeZoom = layoutModel.landscapeZoom;
                zoom = landscapeZoom < 0.0F ? super.setZoom(1.0F) : super.setZoom(landscapeZoom);
            } else {
                float portraitZoom = layoutModel.portraitZoom;
                zoom = portraitZoom < 0.0F ? super.setZoom(1.0F) : super.setZoom(portraitZoom);
            }
            cardSize.width = minCardWidth + Math.round((maxCardWidth - minCardWidth) * zoom);
            cardSize.height = baseCardSize.height * cardSize.width / baseCardSize.width;
            cardShadowSize.width = Math.round(cardSize.width * 0.1F);
            cardShadowSize.height = cardShadowSize.width;
            this.maxStackStep = Math.round(cardSize.width * 0.7F);
            maxSpacingX = Math.round(cardSize.width * 0.28F);
            pileMargin = Math.round(cardSize.height * 0.14F);
            cardGap = Math.round(cardSize.width * 0.42F);
            verticalStackOffset = maxVerticalStackOffset = Math.round(cardSize.height * 0.3F);
            horizontalStackOffset = Math.max(3, Math.round(cardSize.height * 0.044F));
            topMargin = Math.max(topMargin, Math.round(cardSize.height * 0.036F));
            leftStart = Math.max(sideMargin, Math.round(cardSize.height * 0.036F));
            hoverOffset = Math.max(2, Math.round(cardSize.height * 0.0333F));
            int cardHeight = cardSize.height;
            int density = theme.densityDpi;
            float heightRatio = (float) cardHeight / density;
            dragLiftOffset = heightRatio > 0.8F ? 0 : Math.min(cardHeight / 3, (int) Math.round((0.8 - heightRatio) * density) / 2);
        }

        /* recreate the rendering objects when the tier changed */
        if (prevLayout != layoutMode) {
            if (this.bgTexture != null) {
                this.bgTexture.release();
            }
            if (vignetteRenderer != null) {
                vignetteRenderer.release();
            }
            if (spriteBatch != null) {
                spriteBatch.release();
            }
            int mode = layoutMode;
            try {
                if (mode == 5) {
                    bgTexture = new BackgroundShader(theme.context);
                    vignetteRenderer = new VignetteRenderer(theme.context);
                    spriteBatch = new SpriteBatch(theme.context, theme.density);
                    loadTextures();
                    bgTexture.load();
                    vignetteRenderer.load();
                    spriteBatch.load();
                } else if (mode == 4) {
                    bgTexture = new BackgroundShader(theme.context);
                    vignetteRenderer = new VignetteRenderer(theme.context);
                    spriteBatch = new SpriteBatch(theme.context, theme.density);
                    loadTextures();
                    bgTexture.load();
                    vignetteRenderer.load();
                    spriteBatch.load();
                } else if (mode == 3) {
                    bgTexture = new BackgroundShader(theme.context);
                    vignetteRenderer = new VignetteRenderer(theme.context);
                    spriteBatch = new SpriteBatch(theme.context, theme.density);
                    loadTextures();
                    bgTexture.load();
                    vignetteRenderer.load();
                    spriteBatch.load();
                }
            } catch (Exception e) {
                // failures to create the renderers are ignored
            }

            /* update the styles */
            setMode(layoutModel.pilesSide);
            setBackStyle(layoutModel.backStyle);
        }

        /* compute the parameters for the shadow */
        spriteBatch.setCardSize(cardSize.width, cardSize.height);
        cardShadowOffset.width = -spriteBatch.getShadowSize();
        cardShadowOffset.height = -spriteBatch.getShadowSize();

        /* adjust the card sizes based on the shadow size */
        handAreaSize.width = cardSize.width - cardShadowOffset.width * 2;
        handAreaSize.height = cardSize.height - cardShadowOffset.height * 2;

        /* adjust any parameter based on the available screen size */
        final int availWidth = getViewWidth();
        final int availHeight = getViewHeight();
        // xOffset, the pyramid's left limit, is leftStart plus one hand-area width in landscape
        // and leftStart in portrait. The pyramid starts at the top margin in landscape and below
        // the piles row plus pileMargin in portrait.
        int xOffset = orientation == 0 ? leftStart + handAreaSize.width : leftStart;
        int cardWidth = cardSize.width;
        rightX = availWidth - cardWidth - leftStart;
        topY = availHeight;
        int center = centerX = (availWidth - cardWidth) / 2;
        stackStartY = orientation == 0 ? topMargin : topMargin + handAreaSize.height + pileMargin;

        /* get the maximum padding left */
        int padding = (center - xOffset) / 6;
        if (padding > maxStackStep) {
            padding = maxStackStep;
        }
        stackStep = padding;
        stepSpacing = padding * 2 - cardWidth;
        // Pyramid rows may be at most 0.49 card heights apart; computeLayout clamps rowStep to
        // this.
        maxRowStep = Math.round(cardSize.height * 0.49F);

        /* calculate the horizontal layout of the row of stacks */
        if (orientation == 1) {
            // Portrait row of eight: the spacing is the width left after both margins and eight
            // cards, over 7 gaps, capped at maxSpacingX, and the row is centred. Width 1080, card
            // 122, leftStart 8: (1080 - 16 - 976) / 7 = 12 and wideRowX (1080 - 1060) / 2 = 10.
            int contentWidth = leftStart * 2 + cardSize.width * 8;
            int spacing = (availWidth - contentWidth) / 7;
            if (spacing > maxSpacingX) {
                spacing = maxSpacingX;
            }
            spacingX = spacing;
            wideRowX = (availWidth - (cardSize.width * 8 + spacing * 7)) / 2;
        } else {
            // In landscape, variant 2 moves the pyramid half a hand area left when selection is 0
            // and right otherwise; the row of eight takes the pyramid's spacing and starts at its
            // bottom-left, or one column further left when selection is 1.
            if (model.getVariant() == 2) {
                if (selection == 0) {
                    centerX -= handAreaSize.width / 2;
                } else {
                    centerX += handAreaSize.width / 2;
                }
            }
            int spacing = spacingX = stepSpacing;
            int startX = wideRowX = centerX - stackStep * 6;
            if (selection == 1) {
                wideRowX = startX - (cardSize.width + spacing);
            }
        }

        /* center the pyramid between the first stack and the last pile */
        if (orientation == 0 && model.getVariant() == 1) {
            // Landscape variant 1 centres the pyramid halfway between stack 0 and the last pile,
            // using createLabel with the positions set above: stack 0 at 900 and the last pile at
            // 181 put centerX at 181 + 359 = 540.
            int half = Math.abs(createLabel(0, false).x
                    - createLabel(model.getBoard().lastIndex, false).x) / 2;
            centerX = half;
            if (selection == 0) {
                centerX = half + createLabel(model.getBoard().lastIndex, false).x;
            } else {
                centerX = half + createLabel(0, false).x;
            }
        }
        // stackStartX is the bottom row's left edge, six steps left of the final centerX; outside
        // variant 2 the row of stacks also starts there.
        stackStartX = centerX - stackStep * 6;

        /* create the vertical offsets */
        computeLayout();
    }

    /**
     * Returns if a visual effect is in play
     */
    @Override
    public boolean isReady() {
        // True while a move slide, the moving-card overlay or the deal wave is in progress.
        return slideActive || overlayActive || waveActive;
    }

    /**
     * Returns if a card is being dragged
     */
    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void onActivated() {}

    /**
     * Draws the frame
     */
    @Override
    public void drawFrame(GL10 gl) {
        // Draws one frame in layers: the cached background into the board buffer when needed, the
        // board buffer to the screen, then the per-frame images. The board buffer from
        // onSurfaceChanged and the background buffer from refresh must exist before the first
        // frame.
        final int phase = model.getPhase();

        /* bind to the default frame buffer */
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        final CardSize s = theme.screenSize;
        int width = s.width;
        int height = s.height;

        /* see if we need to regenerate the background */
        if (backgroundDirty) {
            // The background is rebuilt before the board, since the board is drawn over a copy of
            // it.
            backgroundDirty = false;
            createBackgroundBuffer();
        }

        /* see if we want to re-render the entire board */
        if (redrawRequested) {
            // A full redraw rebuilds the board buffer from the background and every stack, the
            // middle and last piles included, so their pending flags are cleared.
            redrawRequested = false;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boardBuffer.getHandle());
            GLES20.glDisable(GLES20.GL_BLEND);
            spriteBatch.drawTexture(0, 0, backgroundBuffer.getTexture(), 0, 0, width, height, 1.0F);
            for (int i = 0; i < model.getBoard().stackCount; i++) {
                drawPile(i);
            }

            /* clear the pending flags */
            for (int i = 0; i < drawPending.length; i++) {
                drawPending[i] = false;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        } else {
            /* draw the piles which were modified */
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boardBuffer.getHandle());
            // Otherwise only the marked middle and last piles are redrawn; all other piles keep
            // their pixels in the buffer.
            for (int i = 0; i < drawPending.length; i++) {
                if (drawPending[i]) {
                    drawStackedCard(i);
                }
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        /* disable the alpha channel and copy the frame buffer */
        GLES20.glDisable(GLES20.GL_BLEND);
        // Blending off, so the board buffer's pixels replace the cleared screen as they are.
        spriteBatch.drawTexture(0, 0, boardBuffer.getTexture(), 0, 0, width, height, 1.0F);

        /* draw stuff on top of the board */
        drawSelectionSprite();
        drawPileCards();
        drawDraggedCard();

        /* draw the dragged card */
        if (dragging && dragBuffer != null) {
            // The dragged card shows only while dragging and only once renderTask has created the
            // drag buffer.
            int dragWidth = dragBuffer.getTexture().getWidth();
            int dragHeight = dragBuffer.getTexture().getHeight();
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // dragAlpha is used as the alpha of the drag image.
            spriteBatch.drawTexture(dragOffset.x, dragOffset.y, dragBuffer.getTexture(), 0, 0, dragWidth, dragHeight
                    , dragAlpha);
        }

        /* see if we have a moving card overlay */
        if (overlayActive && highlightBuffer != null) {
            // The slide and fade overlay is the highlight buffer drawn at overlayPosition, with
            // overlayAlpha from FadeAnimation scaled to 0..1.
            Texture image = highlightBuffer.getTexture();
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            float alpha = overlayAlpha / 255.0F;
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            spriteBatch.drawTexture(overlayPosition.x, overlayPosition.y, image, 0, 0, imageWidth
                    , imageHeight, alpha);
        }

        /* see if we need to draw the menu overlay */
        if (phase == 0) {
            // In phase 0 the menu image becomes a texture on first use and is centred on the
            // screen; once the phase changes the texture is destroyed, so a later phase 0 makes it
            // again from the bitmap.
            if (backgroundImage == null) {
                (backgroundImage = new Texture(backgroundBitmap, GLES20.GL_NEAREST
                        , GLES20.GL_NEAREST)).load();
            }
            int imageWidth = backgroundImage.getWidth();
            int imageHeight = backgroundImage.getHeight();
            int topCornerX = (width - imageWidth) / 2;
            int topCornerY = (height - imageHeight) / 2;
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            spriteBatch.drawTexture(topCornerX, topCornerY, backgroundImage
                    , 0, 0, imageWidth, imageHeight, 1.0F);
        } else if (backgroundImage != null) {
            backgroundImage.destroy();
            backgroundImage = null;
        }
    }

    @Override
    public void onStop() {}

    @Override
    public void onStart() {}

    /**
     * Handles surface changes
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int newWidth, int newHeight) {
        // The layout is recomputed for the new size before the viewport and sprite batch use it.
        // The highlight and drag buffers are released, since they were sized from the old
        // maxCardWidth, and made again on demand; the board buffer is recreated at the new size
        // right away, and refresh rebuilds the background and the whole board on the next frame.
        updateSize();
        GLES20.glViewport(0, 0, newWidth, newHeight);
        spriteBatch.setScreenSize(newWidth, newHeight);

        /* free the frame buffers */
        if (highlightBuffer != null) {
            highlightBuffer.release();
            highlightBuffer = null;
        }
        if (dragBuffer != null) {
            dragBuffer.release();
            dragBuffer = null;
        }
        if (boardBuffer != null) {
            boardBuffer.release();
            boardBuffer = null;
        }
        (boardBuffer = new FrameBuffer(newWidth, newHeight)).create();
        Log.i("FRAME BUFFER", "Created@" + boardBuffer.getHandle() + "("
                + newWidth + "," + newHeight + ")");
        refresh();
        redrawBoard(false);
    }

    /**
     * An animation used to move a card to a pile
     */
    private class CardMoveAnimation extends Animation implements Animation.AnimationListener {
        /**
         * The outer listener. The overridden setAnimationListener only sets this field, while
         * setup keeps this object as the animation's own listener, and each callback forwards
         * here.
         */
        Animation.AnimationListener listener;
        private int fromIndex;
        private int toIndex;
        /**
         * reversed is setup's stackFlipped: for a middle-to-middle flip, true sends the card from
         * the middle pile to the last one. compact is decided at start for rotating moves: true
         * when the card leaves a type 3 pile.
         */
        private boolean reversed;
        private boolean flipped;
        private boolean compact;
        private final Point startPosition = new Point(0, 0);
        private final Point endPosition = new Point(0, 0);

        public CardMoveAnimation() {}

        @Override
        protected void applyTransformation(float transition, Transformation transformation) {
            StackTable stacks = model.getBoard();
            int from = fromIndex;
            // Flip between the piles: only x moves, since createLabel puts both piles at
            // topMargin. The angle runs 0 to 180, or 180 to 0 when reversed, with selection 0;
            // otherwise 0 to -180, or 180 to 360 when reversed.
            if (from == toIndex && from == stacks.midIndex) {
                /* flip the card between the two piles */
                if (selection == 0) {
                    if (reversed) {
                        int startX = startPosition.x;
                        originPoint.x = (int) (startX + (endPosition.x - startX) * transition);
                        rotationAngle = -transition * 180.0F + 180.0F;
                    } else {
                        int startX = startPosition.x;
                        originPoint.x = (int) (startX + (endPosition.x - startX) * transition);
                        rotationAngle = transition * 180.0F;
                    }
                } else if (reversed) {
                    int startX = startPosition.x;
                    originPoint.x = (int) (startX + (endPosition.x - startX) * transition);
                    rotationAngle = transition * 180.0F + 180.0F;
                } else {
                    int startX = startPosition.x;
                    originPoint.x = (int) (startX + (endPosition.x - startX) * transition);
                    rotationAngle = -transition * 180.0F;
                }
            } else {
                // A rotating move travels during only one half: the fraction is doubled, 1 is
                // subtracted when the card arrives on the pile (compact false), and the result is
                // clamped to 0..1. At t = 0.25 a leaving card is halfway and an arriving one has
                // not moved; the rotation spans the whole animation.
                boolean flipping = flipped;
                float effective;
                if (flipping) {
                    effective = transition * 2.0F;
                } else {
                    effective = transition;
                }

                /* a flipped card moves during one half of the animation */
                if (flipping) {
                    float clamped = 1.0F;
                    if (!compact) {
                        effective -= 1.0F;
                    }
                    if (!(effective > 1.0F)) {
                        clamped = effective;
                    }
                    effective = 0.0F;
                    if (!(clamped < 0.0F)) {
                        effective = clamped;
                    }
                    // Selection 0 turns a leaving card 180 to 360 and an arriving one 0 to -180;
                    // selection 1 turns them 180 to 0 and 0 to 180.
                    if (selection == 0) {
                        if (compact) {
                            rotationAngle = transition * 180.0F + 180.0F;
                        } else {
                            rotationAngle = -transition * 180.0F;
                        }
                    } else if (compact) {
                        rotationAngle = -transition * 180.0F + 180.0F;
                    } else {
                        rotationAngle = transition * 180.0F;
                    }
                }
                int startX = startPosition.x;
                originPoint.x = (int) (startX + (endPosition.x - startX) * effective);
                int startY = startPosition.y;
                originPoint.y = (int) (startY + (endPosition.y - startY) * effective);

                /* ease the horizontal movement */
                if (model.getPhase() == 7) {
                    int easeStartX = startPosition.x;
                    originPoint.x = easeStartX + (int) ((endPosition.x - easeStartX) / 2.0F
                            * (1.0 - Math.cos(effective * Math.PI)));
                }
            }
            // Set on every step; drawDraggedCard then draws the card from the highlight buffer at
            // originPoint.
            slideActive = true;
        }

        /**
         * Calling super.setAnimationListener keeps this object as the animation's own listener,
         * while the overridden setter only stores an outer listener, which stays from the previous
         * move on reuse. compactStack is cleared on every setup.
         */
        public void setup(int from, int to, boolean stackFlipped, boolean cardFlipped) {
            this.fromIndex = from;
            this.toIndex = to;
            this.reversed = stackFlipped;
            this.flipped = cardFlipped;
            compactStack = false;
            super.setAnimationListener(this);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Moves the selection to the destination stack, and after a flip clears pendingCard so
            // the last pile is drawn normally again, before the outer listener runs.
            compactStack = false;
            slideActive = false;
            setStage(toIndex);

            /* reset the flip state */
            StackTable stacks = model.getBoard();
            int from = fromIndex;
            if (from == toIndex && from == stacks.midIndex) {
                pendingCard = null;
                lastPileShift = 0.0F;
            }
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The outer listener hears first; then the start and end points are fixed from the
            // board as it is now, and originPoint is placed at the start so the first frame is
            // right.
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationStart(animation);
            }
            StackTable stacks = model.getBoard();
            int from = fromIndex;
            int to = toIndex;
            if (from == to && from == stacks.midIndex) {
                view.getSound().playSound(8);
                if (reversed) {
                    // Reversed flip: from the middle pile's top, moved right along the fan when
                    // selection is 0 (rows from the last pile's size), to the last pile. The card
                    // shown is the last pile's top card, kept in pendingCard so drawPile shows
                    // that pile's select sprite meanwhile.
                    Point label = createLabel(stacks.midIndex, false);
                    startPosition.x = label.x;
                    startPosition.y = label.y;
                    if (selection == 0) {
                        int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
                        int shownRows = rows != 4 ? rows : 3;
                        startPosition.x += (shownRows - 1) * horizontalStackOffset;
                    }
                    label = createLabel(stacks.lastIndex, false);
                    endPosition.x = label.x;
                    endPosition.y = label.y;
                    rotationAngle = 180.0F;
                    pendingCard = model.getDeck().getCard(model.getBoard().getStack(stacks.lastIndex).peek());
                } else {
                    // Forward flip: from the last pile's top, fan-adjusted when selection is 1, to
                    // the middle pile, starting at 360 degrees.
                    Point label = createLabel(stacks.lastIndex, false);
                    startPosition.x = label.x;
                    startPosition.y = label.y;
                    if (selection == 1) {
                        int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
                        int shownRows = rows != 4 ? rows : 3;
                        startPosition.x += (shownRows - 1) * horizontalStackOffset;
                    }
                    label = createLabel(stacks.midIndex, false);
                    endPosition.x = label.x;
                    endPosition.y = label.y;
                    rotationAngle = 360.0F;
                    pendingCard = model.getDeck().getCard(model.getBoard().getStack(stacks.lastIndex).peek());
                }
            } else {
                IntStack source = model.getBoard().getStack(fromIndex);
                IntStack destination = model.getBoard().getStack(toIndex);
                Point label = createLabel(fromIndex, true);
                // Outside phase 7 the start carries the same hoverOffset lift that drawDraggedCard
                // adds to the held card.
                if (model.getPhase() != 7) {
                    startPosition.x = label.x + hoverOffset;
                    startPosition.y = label.y + hoverOffset;
                } else {
                    startPosition.x = label.x;
                    startPosition.y = label.y;
                }

                /* check if we have a fanned pile */
                if (source.getType() == 3 || source.getType() == 4) {
                    // Fan rows count the hand too, so the start and end use the same fan step as
                    // when the card is held.
                    int rows = (source.size() + model.getHand().size()) / 8 + 1;
                    int shownRows = rows == 4 ? 3 : rows;
                    startPosition.x += (shownRows - 1) * horizontalStackOffset;
                }
                label = createLabel(toIndex, true);
                endPosition.x = label.x;
                endPosition.y = label.y;
                // Type 0 destinations take the label as is; others are lifted by hoverOffset when
                // the control type is 0 and the phase is not 7, and fanned ones move to their top
                // fan step.
                if (destination.getType() != 0) {
                    if (view.getControlType() == 0 && model.getPhase() != 7) {
                        endPosition.x += hoverOffset;
                        endPosition.y += hoverOffset;
                    }
                    if (destination.getType() == 3 || destination.getType() == 4) {
                        int rows = (destination.size() + model.getHand().size()) / 8 + 1;
                        int shownRows = rows == 4 ? 3 : rows;
                        endPosition.x += (shownRows - 1) * horizontalStackOffset;
                    }
                }

                /* decide which half of the move flips the card */
                if (flipped) {
                    if (source.getType() == 3 && (source.size() > 0 || model.getPhase() == 7)) {
                        compact = true;
                        rotationAngle = 180.0F;
                    } else if (destination.getType() == 3 && (destination.size() > 0 || model.getPhase() == 7)) {
                        compact = false;
                        rotationAngle = 360.0F;
                        compactStack = true;
                    }
                    view.getSound().playSound(7);
                } else {
                    view.getSound().playSound(4);
                }
            }

            /* initialize the position */
            originPoint.x = startPosition.x;
            originPoint.y = startPosition.y;
            // Makes drawDraggedCard draw the held card into the highlight buffer again on the next
            // frame.
            slideBufferDirty = true;
        }

        @Override
        public void setAnimationListener(Animation.AnimationListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Animation used to shift the cards of the middle or last pile
     */
    private class StackShiftAnimation extends Animation implements Animation.AnimationListener {
        Animation.AnimationListener listener;
        /**
         * mode 4 drives lastPileShift and redraws the last pile; any other mode (3 here) drives
         * midPileShift and the middle pile. The range comes from onAnimationStart: forward runs 1
         * to rows, backward rows to 1, with rows from the last pile's size capped at 3, and mirror
         * negates the value. 17 cards give rows 3, so a mirrored backward shift runs -3 to -1.
         */
        private int mode;
        private boolean forward;
        private int startValue;
        private int delta;
        private boolean mirror;

        public StackShiftAnimation() {}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            StackTable stacks = model.getBoard();
            if (mode == 4) {
                if (forward) {
                    lastPileShift = startValue + interpolatedTime * delta;
                } else {
                    lastPileShift = startValue - interpolatedTime * delta;
                }
                if (mirror) {
                    lastPileShift = lastPileShift * -1.0F;
                }
                invalidatePile(stacks.lastIndex);
            } else {
                if (forward) {
                    midPileShift = startValue + interpolatedTime * delta;
                } else {
                    midPileShift = startValue - interpolatedTime * delta;
                }
                if (mirror) {
                    midPileShift = midPileShift * -1.0F;
                }
                invalidatePile(stacks.midIndex);
            }
        }

        public void setup(int mode, boolean ascending, int value) {
            this.mode = mode;
            this.forward = ascending;
            this.delta = value;
            super.setAnimationListener(this);
        }

        public void setReverse(boolean reversed) {
            mirror = reversed;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            StackTable stacks = model.getBoard();
            if (mode == 4) {
                if (lastPileShift != 0.0F) {
                    if (forward) {
                        lastPileShift = startValue + delta;
                    } else {
                        lastPileShift = startValue - delta;
                    }
                    if (mirror) {
                        lastPileShift = lastPileShift * -1.0F;
                    }
                }
                invalidatePile(stacks.lastIndex);
            } else {
                if (forward) {
                    midPileShift = startValue + delta;
                } else {
                    midPileShift = 0.0F;
                }
                if (mirror) {
                    midPileShift = midPileShift * -1.0F;
                }
                invalidatePile(stacks.midIndex);
            }
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationStart(animation);
            }
            StackTable stacks = model.getBoard();

            /* the shift range follows the size of the last pile */
            if (mode == 4) {
                // The shift is set at once so the first frame drawn already uses the start of the
                // range.
                if (forward) {
                    startValue = 1;
                    int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
                    if (rows == 4) {
                        rows = 3;
                    }
                    delta = rows > 1 ? rows - 1 : 0;
                } else {
                    int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
                    if (rows == 4) {
                        rows = 3;
                    }
                    delta = rows > 1 ? rows - 1 : 0;
                    startValue = rows;
                }
                lastPileShift = startValue;
            } else {
                if (forward) {
                    startValue = 1;
                    int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
                    if (rows == 4) {
                        rows = 3;
                    }
                    delta = rows > 1 ? rows - 1 : 0;
                } else {
                    int rows = model.getBoard().getStack(stacks.lastIndex).size() / 8 + 1;
                    if (rows == 4) {
                        rows = 3;
                    }
                    delta = rows > 1 ? rows - 1 : 0;
                    startValue = rows;
                }
                midPileShift = startValue;
            }
        }

        @Override
        public void setAnimationListener(Animation.AnimationListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Animation used to slide a card between stacks
     */
    private class CardSlideAnimation extends Animation implements Animation.AnimationListener {
        Animation.AnimationListener listener;
        private int fromIndex;
        private int toIndex;
        private int phase;
        private final Point startPoint = new Point(0, 0);
        private final Point endPosition = new Point(0, 0);

        /**
         * Draws the moving card into the highlight buffer and computes the
         * start and end of the slide.
         */
        private final Runnable snapshotTask = new Runnable() {
            // Queued from onAnimationStart in phase 1. Draws the source stack's top card with its
            // shadow into the highlight buffer, for types 1 to 4, then records where the slide
            // starts and ends and shows the overlay at full alpha.
            @Override
            public void run() {
                if (highlightBuffer == null) {
                    recreateHighlightBuffer();
                }

                /* draw the card on the frame buffer */
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, highlightBuffer.getHandle());
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                int width = highlightBuffer.getTexture().getWidth();
                int height = highlightBuffer.getTexture().getHeight();
                GLES20.glViewport(0, 0, width, height);
                spriteBatch.setScreenSize(width, height);
                IntStack sourcePile = model.getBoard().getStack(fromIndex);
                IntStack destPile = model.getBoard().getStack(toIndex);
                Point label = createLabel(fromIndex, true);
                int stackType = sourcePile.getType();
                // Types 1 and 2 start at the label and types 3 and 4 at their top fan step; other
                // types draw nothing into the cleared buffer.
                if (stackType != 1 && stackType != 2) {
                    if (stackType == 3 || stackType == 4) {
                        int depth = sourcePile.size() / 8 + 1;
                        int shownDepth = depth == 4 ? 3 : depth;
                        startPoint.x = label.x + horizontalStackOffset * (shownDepth - 1);
                        startPoint.y = label.y;
                        Card card = model.getDeck().getCard(sourcePile.peek());
                        int shadowX = -cardShadowOffset.width;
                        int shadowY = -cardShadowOffset.height;
                        spriteBatch.drawShadow(cardShadowSize.width + shadowX, cardShadowSize.height + shadowY, 0);
                        spriteBatch.drawCard(shadowX, shadowY, card.suit, card.rank - 1, textureId
                                , cardSprite, 1.0F, 1.0F);
                    }
                } else {
                    startPoint.x = label.x;
                    startPoint.y = label.y;
                    Card card = model.getDeck().getCard(sourcePile.peek());
                    int shadowX = -cardShadowOffset.width;
                    int shadowY = -cardShadowOffset.height;
                    spriteBatch.drawShadow(cardShadowSize.width + shadowX, cardShadowSize.height + shadowY, 0);
                    spriteBatch.drawCard(shadowX, shadowY, card.suit, card.rank - 1, textureId
                            , cardSprite, 1.0F, 1.0F);
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                /* reset the viewport back */
                final CardSize s = theme.screenSize;
                width = s.width;
                height = s.height;
                spriteBatch.setScreenSize(width, height);
                GLES20.glViewport(0, 0, width, height);

                /* compute the end of the slide */
                Point target = createLabel(toIndex, true);
                int destType = destPile.getType();
                if (destType != 3 && destType != 4) {
                    endPosition.x = target.x;
                    endPosition.y = target.y;
                } else {
                    int depth = destPile.size() / 8 + 1;
                    int shownDepth = depth != 4 ? depth : 3;
                    endPosition.x = target.x + horizontalStackOffset * (shownDepth - 1);
                    endPosition.y = target.y;
                }
                overlayPosition.x = startPoint.x;
                overlayPosition.y = startPoint.y;
                overlayAlpha = 255;
                overlayActive = true;
            }
        };

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            int startX = startPoint.x;
            // A linear slide; adding the negative shadow offset lines the card inside the buffer's
            // shadow border up with the interpolated point.
            overlayPosition.x = (int) (startX + (endPosition.x - startX) * interpolatedTime) + cardShadowOffset.width;
            int startY = startPoint.y;
            overlayPosition.y = (int) (startY + (endPosition.y - startY) * interpolatedTime) + cardShadowOffset.height;
        }

        public void setup(int from, int to, int label) {
            this.fromIndex = from;
            this.toIndex = to;
            super.setAnimationListener(this);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            overlayActive = false;
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationStart(animation);
            }
            // The snapshot is taken only in phase 1; the phase is kept in the field.
            if ((phase = model.getPhase()) != 1) {
                return;
            }

            /* snapshot the card being moved */
            view.runOnGlThread(snapshotTask);
        }

        @Override
        public void setAnimationListener(Animation.AnimationListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Animation used to fade out the moved card
     */
    private class FadeAnimation extends Animation implements Animation.AnimationListener {
        Animation.AnimationListener listener;

        public FadeAnimation() {
            super.setAnimationListener(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Goes from 255 at the start to 0 at the end, read by drawFrame as the overlay alpha.
            overlayAlpha = (int) ((1.0F - interpolatedTime) * 255.0F);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            overlayActive = false;
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationStart(animation);
            }
            overlayAlpha = 255;
            overlayActive = true;
        }

        @Override
        public void setAnimationListener(Animation.AnimationListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Animation used to make the selection of the middle pile glow
     */
    private class FlipAnimation extends Animation implements Animation.AnimationListener {
        Animation.AnimationListener listener;
        private boolean reverse;

        public FlipAnimation() {
            super.setAnimationListener(this);
        }

        /**
         * glowAlpha = (1 - cos(t * 12.566370614359172)) * 127 rises from 0 to 254 and back twice:
         * at t = 0.25 the argument is π, cos is -1 and alpha 254. Unless reverse is set, from t =
         * 0.75 on the fixed argument also gives cos -1, so the glow holds at 254.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            /* pulse twice, staying lit for the last quarter unless focus is restored */
            if (!reverse && interpolatedTime >= 0.75F) {
                glowAlpha = (int) ((1.0 - Math.cos(9.42477796076938)) * 127.0);
            } else {
                glowAlpha = (int) ((1.0 - Math.cos(interpolatedTime * 12.566370614359172)) * 127.0);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Ends the glow: focus goes back through setFocused(reverse), alpha returns to 255,
            // then clear() runs and the outer listener is told.
            glowActive = false;
            setFocused(reverse);
            glowAlpha = 255;
            clear();
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationStart(animation);
            }
            StackTable stacks = model.getBoard();
            // Selects the middle pile so drawSelectionSprite draws the glow there, and stores the
            // result of setFocused(false) in reverse: false holds the glow lit for the last
            // quarter, and the value is passed back to setFocused at the end.
            setStage(stacks.midIndex);
            Point label = createLabel(stacks.midIndex, false);
            int size = model.getBoard().getStack(stacks.midIndex).size();
            if (size > 0) {
                int rows = size / 8 + 1;
                int shownRows = rows == 4 ? 3 : rows;
                label.x += (shownRows - 1) * horizontalStackOffset;
            }
            glowAlpha = 0;
            reverse = setFocused(false);
            glowActive = true;
        }

        @Override
        public void setAnimationListener(Animation.AnimationListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Animation used to turn the cards of the board over with a wave
     */
    private class WaveAnimation extends Animation implements Animation.AnimationListener {
        Animation.AnimationListener listener;
        private final int durationMs;
        private final float waveWidth;
        private final int itemCount;

        public WaveAnimation() {
            durationMs = 2000;
            waveWidth = 0.1F;
            super.setAnimationListener(this);
            // itemCount covers the 28 pyramid cards plus the variant's row cards: 7 in variant 1,
            // 24 for any variant other than 0 and 1, none in variant 0.
            int variant = model.getVariant();
            if (variant == 0) {
                itemCount = 28;
            } else if (variant == 1) {
                itemCount = 35;
            } else {
                itemCount = 52;
            }
            setDuration(2000L);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Card i starts at i * 0.9 / (itemCount - 1), so the last starts at 0.9, and takes a
            // tenth of the timeline to turn from -90 to 0 degrees while its offset goes from 0 to
            // 1. With 28 cards, card 14 starts at 0.467 and at t = 0.517 is at -45 degrees with
            // offset 0.5. Entries past the 28 pyramid cards go to the top arrays on the same
            // timeline.
            for (int i = 0; i < itemCount; i++) {
                if (i < bottomStackAngles.length) {
                    float start = i * 0.9F / (itemCount - 1);
                    if (interpolatedTime >= start + 0.1F) {
                        bottomStackOffsets[i] = 1.0F;
                        bottomStackAngles[i] = 0.0F;
                    } else if (interpolatedTime >= start) {
                        float offset = interpolatedTime - start;
                        bottomStackAngles[i] = offset * 90.0F / 0.1F - 90.0F;
                        bottomStackOffsets[i] = offset / 0.1F;
                    }
                } else {
                    int index = i - bottomStackAngles.length;
                    float start = i * 0.9F / (itemCount - 1);
                    if (interpolatedTime >= start + 0.1F) {
                        topStackOffsets[index] = 1.0F;
                        topStackAngles[index] = 0.0F;
                    } else if (interpolatedTime >= start) {
                        float offset = interpolatedTime - start;
                        topStackAngles[index] = offset * 90.0F / 0.1F - 90.0F;
                        topStackOffsets[index] = offset / 0.1F;
                    }
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing waveActive lets drawPile draw type 1 and 2 cards again at the next full
            // redraw.
            waveActive = false;
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Animation.AnimationListener next = listener;
            if (next != null) {
                next.onAnimationStart(animation);
            }

            /* initialize the arrays of the pyramid */
            for (int i = 0; i < bottomStackAngles.length; i++) {
                // Pyramid cards start hidden: offset 0 makes drawPileCards skip them until their
                // turn.
                bottomStackOffsets[i] = 0.0F;
                bottomStackAngles[i] = -90.0F;
            }

            /* allocate the arrays for the row of stacks */
            topStackOffsets = model.getVariant() == 1 ? new float[7] : new float[24];
            topStackAngles = model.getVariant() == 1 ? new float[7] : new float[24];
            for (int i = 0; i < topStackAngles.length; i++) {
                topStackOffsets[i] = 0.0F;
                topStackAngles[i] = -90.0F;
            }
            setFocused(true);
            // redrawBoard only sets a flag, so the board buffer is rebuilt in a later drawFrame,
            // by which time waveActive is normally set and drawPile leaves out the cards the wave
            // draws.
            redrawBoard(true);
            waveActive = true;
            view.getSound().playSound(0);
        }

        @Override
        public void setAnimationListener(Animation.AnimationListener listener) {
            this.listener = listener;
        }
    }
}
