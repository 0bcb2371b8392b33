/*
 * Runs a delayed transition on a view group. beginDelayedTransition pauses transitions already
 * running on the root, captures start values into a clone of the given or default transition,
 * exits the current scene and registers a listener. On the next pre-draw that listener captures
 * end values, records the transition in a per-thread map of running transitions keyed by root,
 * resumes the paused ones and plays the new one. If the root detaches first, the listener instead
 * resumes the paused transitions and clears the captured values. A static pending list keeps each
 * root to one waiting transition at a time.
 */
package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SceneTransitionManager {

    /**
     * Used when a caller passes null; beginDelayedTransition clones it before any other use, so
     * only clones are captured into or played.
     */
    private static Transition defaultTransition = new AutoTransition();

    /**
     * Returns this thread's map of running transitions per scene root. It makes a new empty map on
     * first use, or once the weakly held one has been collected. Callers that keep the returned
     * map, like the end listener in onPreDraw, hold it strongly for as long as they live.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getThreadTransitionMap() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions = threadTransitionMap.get();
        if (runningTransitions == null || runningTransitions.get() == null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<ViewGroup, ArrayList<Transition>>();
            runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(transitions);
            threadTransitionMap.set(runningTransitions);
        }
        return runningTransitions.get();
    }
    /**
     * The map is held only weakly. When no caller keeps a strong reference, the map and its
     * entries can be reclaimed, and getThreadTransitionMap then starts a fresh one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> threadTransitionMap = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
    /**
     * Roots that have begun a delayed transition whose pre-draw has not run yet. Unlike the
     * running map, this list is shared across threads: beginDelayedTransition adds to it, and
     * onPreDraw and the detach callback remove from it.
     */
    private static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList<>();
    
    private ArrayMap<Scene, Transition> sceneTransitions = new ArrayMap<>();
    
    private ArrayMap<Scene, ArrayMap<Scene, Transition>> nestedSceneTransitions =
            new ArrayMap<Scene, ArrayMap<Scene, Transition>>();


    /**
     * Registers one listener object for both the pre-draw and the attach-state callbacks, so
     * whichever fires first can remove both registrations. Does nothing if either argument is
     * null.
     */
    private static void addListeners(ViewGroup sceneRoot, Transition transition){
        if(transition != null && sceneRoot != null){
            TransitionPreDrawListener listener = new TransitionPreDrawListener(transition,sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);

        }
    }

    /**
     * Prepares the root for a new transition. It pauses every transition running on it, captures
     * the new transition's start values (the true flag), and only then exits the root's current
     * scene, so the start values are taken before that exit runs.
     */
    private static void endTransitions(ViewGroup sceneRoot, Transition transition){
        ArrayList<Transition> list                  = getThreadTransitionMap().get(sceneRoot);
        if(list != null && list.size() > 0){
            for(Transition t :list){
                t.pause((View) sceneRoot);
            }
        }

        if(transition != null) {
            transition.captureValues(sceneRoot,true);
        }
        Scene scene = Scene.getCurrentScene(sceneRoot);

        
        if(scene != null){
            scene.exit();
        }
    }

    /**
     * Single-use listener tying one cloned transition to one root. Each callback unregisters it
     * first, so it acts at most once.
     */
    static class TransitionPreDrawListener implements android.view.ViewTreeObserver.OnPreDrawListener, android.view.View.OnAttachStateChangeListener{

        Transition transition;
        ViewGroup sceneRoot;
         TransitionPreDrawListener(Transition transition, ViewGroup sceneRoot){
        	 super();
            this.transition = transition;
            this.sceneRoot  = sceneRoot;
        }

        private void removeListeners(){
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detached before drawing, so the transition never plays. Dropping the root from the
            // pending list lets a later beginDelayedTransition on it proceed, and the transitions
            // paused in endTransitions are resumed.
            removeListeners();
            pendingSceneRoots.remove(sceneRoot);
            ArrayList<Transition> list = getThreadTransitionMap().get(sceneRoot);
            if(list != null && list.size() > 0){
                for(Transition t :list){
                    t.resume(sceneRoot);
                }
            }
            // Discards the start values captured in endTransitions.
            transition.clearValues(true);
        }

        // starts the pending transition once the scene root is about to be drawn
        @Override
        public boolean onPreDraw() {
            removeListeners();
            // A false result means the root was already dropped from pending, for example by a
            // detach, so there is nothing to start. Returning true lets the frame draw.
            if (!pendingSceneRoots.remove(sceneRoot)) {
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getThreadTransitionMap();
            ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Snapshot of the transitions already running, taken before the new one is added,
                // so only those paused earlier are resumed below.
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }
            currentTransitions.add(transition);
            // When the transition ends, it is removed from the root's running list through the map
            // captured here.
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                }
            });

            // Captures end values (the false flag) at pre-draw, after layout of the new state and
            // before it is drawn.
            transition.captureValues(sceneRoot, false);

            if (previousRunningTransitions != null) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            // Plays after the earlier transitions resume, with both start and end values captured.
            transition.playTransition(sceneRoot);

            return true;
        }

    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {

        // Returns without effect if this root already has a transition waiting for its pre-draw,
        // or has not been laid out yet.
        if (pendingSceneRoots.contains(sceneRoot) || !ViewCompat.isLaidOut(sceneRoot)) {
            return;
        }
        pendingSceneRoots.add(sceneRoot);
        if (transition == null) {
            transition = defaultTransition;
        }
        // The clone is what gets captured into, registered and played; the argument or default
        // instance is not used past this point.
        transition = transition.clone();

        endTransitions(sceneRoot,transition);
        // Clears the root's current-scene record after endTransitions has exited that scene.
        Scene.setCurrentScene(sceneRoot, null);
        addListeners(sceneRoot, transition);

    }

 
}
