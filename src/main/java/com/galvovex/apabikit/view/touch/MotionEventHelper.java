/*
 * Reads MotionEvent data through reflection. Action codes are loaded by name from MotionEvent's
 * public static fields when the singleton is built, overwriting numeric defaults, and pointer
 * getters are invoked by method name. The classification methods compare raw action codes with
 * these loaded fields. Reflective method failures are printed and turn into -1, and a missing
 * constant leaves getStaticConstant returning null.
 */
package com.galvovex.apabikit.view.touch;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * MotionEvent helper class. The action fields are resolved from MotionEvent
 * through reflection when the singleton is created, so use the instance
 * returned by getInstance().
 */
public class MotionEventHelper {

	private static HashMap methodCache = new HashMap();

	private static boolean initialized = false;

	private static boolean reflectionReady = false;

	/**
	 * Created lazily by getInstance, which is why the constructor is private.
	 */
	private static MotionEventHelper instance = null;

	/**
	 * Looks up the public no-argument method by name on each call and returns -1 on any reflective
	 * failure.
	 */
	private int invokeIntMethod(MotionEvent event, String name) {
		try {
			Integer integer = (Integer) MotionEvent.class.getMethod(name)
					.invoke(event);
			return integer;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Same as invokeIntMethod but for a method taking one int, such as getPointerId(int).
	 */
	private int invokeIntMethodWithArg(MotionEvent event, String name,
			int argument) {
		try {
			Integer integer = (Integer) MotionEvent.class.getMethod(name,
					int.class).invoke(event, argument);
			return integer;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return -1;
	}

	public static MotionEventHelper getInstance() {
		if (instance == null)
			instance = new MotionEventHelper();

		return instance;
	}

	/**
	 * Returns -1 on failure, so getX and getY then yield -1.
	 */
	private float invokeFloatMethodWithArg(MotionEvent event, String name,
			int argument) {
		try {
			Float f = (Float) MotionEvent.class.getMethod(name, int.class)
					.invoke(event, argument);
			return f.floatValue();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Never reloaded by reflection; it keeps the low byte of an action, where the action type
	 * lives.
	 */
	public int actionMask = 0xFF;

	public int actionDown = 0;

	public int actionUp = 1;

	public int actionMove = 2;

	public int actionCancel = 3;

	public int actionOutside = 4;

	public int actionPointerDown = 5;

	public int actionPointer1Down = 5;

	/**
	 * Default value (1 << 8) | 5: pointer index 1 in the second byte and the pointer-down code 5
	 * in the low byte.
	 */
	public int actionPointer2Down = 0x105;

	public int actionPointer3Down = 0x205;

	public int actionPointerUp = 6;

	public int actionPointer1Up = 6;

	public int actionPointer2Up = 0x106;

	public int actionPointer3Up = 0x206;

	/**
	 * Mask and shift for the pointer index bits; defaults 0xFF00 and 8 match the example above.
	 */
	public int actionPointerIdMask = 0xFF00;

	public int actionPointerIdShift = 8;

	/**
	 * These strings must match MotionEvent's public static field names exactly, since they are
	 * looked up by name.
	 */
	public final String actionDownName = "ACTION_DOWN";

	public final String actionUpName = "ACTION_UP";

	public final String actionMoveName = "ACTION_MOVE";

	public final String actionCancelName = "ACTION_CANCEL";

	public final String actionOutsideName = "ACTION_OUTSIDE";

	public final String actionPointerDownName = "ACTION_POINTER_DOWN";

	public final String actionPointer1DownName = "ACTION_POINTER_1_DOWN";

	public final String actionPointer2DownName = "ACTION_POINTER_2_DOWN";

	public final String actionPointer3DownName = "ACTION_POINTER_3_DOWN";

	public final String actionPointerUpName = "ACTION_POINTER_UP";

	public final String actionPointer1UpName = "ACTION_POINTER_1_UP";

	public final String actionPointer2UpName = "ACTION_POINTER_2_UP";

	public final String actionPointer3UpName = "ACTION_POINTER_3_UP";

	public final String actionPointerIdMaskName = "ACTION_POINTER_ID_MASK";

	public final String actionPointerIdShiftName = "ACTION_POINTER_ID_SHIFT";

	private MotionEventHelper() {
		// All constants are resolved here, so a missing field fails construction through
		// getIntConstant.
		initActionConstants();
	}

	private void initActionConstants() {
		actionDown = getIntConstant(actionDownName);
		actionUp = getIntConstant(actionUpName);
		actionMove = getIntConstant(actionMoveName);
		actionCancel = getIntConstant(actionCancelName);
		actionOutside = getIntConstant(actionOutsideName);
		actionPointerDown = getIntConstant(actionPointerDownName);
		actionPointer1Down = getIntConstant(actionPointer1DownName);
		actionPointer2Down = getIntConstant(actionPointer2DownName);
		actionPointer3Down = getIntConstant(actionPointer3DownName);
		actionPointerUp = getIntConstant(actionPointerUpName);
		actionPointer1Up = getIntConstant(actionPointer1UpName);
		actionPointer2Up = getIntConstant(actionPointer2UpName);
		actionPointer3Up = getIntConstant(actionPointer3UpName);
		actionPointerIdMask = getIntConstant(actionPointerIdMaskName);
		actionPointerIdShift = getIntConstant(actionPointerIdShiftName);

	}

	/**
	 * The low byte is kept and codes 5 and 6 are folded to 0 and 1. For example, 0x106 & 0xFF = 6
	 * becomes 1, so a secondary pointer up reads the same as a primary up.
	 */
	public int getActionMasked(MotionEvent event) {
		int action = event.getAction() & actionMask;
		if (action < 7 && action > 4) {
			action = action - 5;
		}
		return action;
	}

	public int getPointerId(MotionEvent event, int pointIndex) {
		return invokeIntMethodWithArg(event, "getPointerId", pointIndex);
	}

	public int getIntConstant(String name) {
		// If getStaticConstant returns null, unboxing here throws NullPointerException.
		return (Integer) getStaticConstant(name);
	}

	public boolean isUpAction(int action) {
		boolean actionFinal = false;
		// True for plain up and the pointer, pointer-1 and pointer-2 up codes; pointer-3 up
		// (default 0x206) gives false.
		if (action == this.actionUp || action == this.actionPointerUp
				|| action == this.actionPointer1Up
				|| action == this.actionPointer2Up) {
			actionFinal = true;
		}
		return actionFinal;
	}

	public int getPointerCount(MotionEvent event) {
		return invokeIntMethod(event, "getPointerCount");
	}

	public int getX(MotionEvent event,int pointerId) {
		// The float coordinate is truncated to int; -1 means the reflective call failed.
		return (int) invokeFloatMethodWithArg(event, "getX", pointerId);
	}

	public Object getStaticConstant(String name) {
		Object constant = null;
		try {
			// get(null) is valid because the field is static; any lookup failure leaves null.
			constant = MotionEvent.class.getField(name).get(null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return constant;
	}

	public boolean isPointerUpAction(int action) {
		// Matches the pointer-up codes only, not a plain up.
		return action == actionPointer2Up || action == actionPointer1Up
				|| action == actionPointerUp;
	}

	public int getY(MotionEvent event, int pointerId) {
		return (int) invokeFloatMethodWithArg(event, "getY", pointerId);
	}

	public boolean isDownAction(int action) {
		// True for plain down and the pointer, pointer-1 and pointer-2 down codes.
		return (action == actionDown) || (action == actionPointerDown)
				|| (action == actionPointer1Down)
				|| action == actionPointer2Down;
	}

	public boolean isMoveAction(int action) {
		return (action == actionMove);
	}
}
