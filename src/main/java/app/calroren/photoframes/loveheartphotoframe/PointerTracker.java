package app.calroren.photoframes.loveheartphotoframe;

import android.view.MotionEvent;

/**
 * Tracks up to pointerCount touches in slots indexed by pointer id, and ignores ids at or beyond
 * pointerCount. startPoints holds each pointer's newest position and lastPoints the one before it.
 */
public class PointerTracker {

	private final Vector2D[] startPoints, lastPoints;
	private final int pointerCount;

	public PointerTracker(int pointerCount) {
		this.pointerCount = pointerCount;
		this.startPoints = new Vector2D[this.pointerCount];
		this.lastPoints = new Vector2D[this.pointerCount];
	}



	/**
	 * Returns the difference between two points. Null values are not
	 * accepted.
	 * 
	 * @param lpStartPoint
	 * @param lpLastPoint
	 * @return lpLastPoint minus lpStartPoint
	 */
	private static Vector2D difference(Vector2D lpStartPoint,
			Vector2D lpLastPoint) {

		if (lpStartPoint == null || lpLastPoint == null) {
			throw new RuntimeException("can't do this on nulls");
		}

		return Vector2D.subtract(lpLastPoint, lpStartPoint);

	}

	/**
	 * This function counts active number of pointers i.e. fingers on the
	 * screen.
	 * 
	 * @return active number of pointers.
	 */
	public int countActivePointers() {
		Vector2D[] points = this.startPoints;
		int length = points.length;

		int count = 0;
		Vector2D point;

		for (int i = 0; i < length; ++i) {
			point = points[i];
			if (point != null) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Returns the difference between the last points of both pointers, or
	 * between their start points if either has no last point. idx1 and idx2
	 * are pointer indexes.
	 * 
	 * @return
	 */
	public Vector2D getCurrentDelta(int idx1, int idx2) {
		
		// Returns idx2's point minus idx1's. It throws a RuntimeException when either pointer is
		// inactive.
		Vector2D lStartPoint,lEndPoint;
		if (lastPoints[idx1] != null && lastPoints[idx2] != null) {
			
			lStartPoint = lastPoints[idx1];
			lEndPoint = lastPoints[idx2];
			
		} else {
			
			lStartPoint = startPoints[idx1];
			lEndPoint = startPoints[idx2];			
		}
		
		return difference(lStartPoint, lEndPoint);
	}

	/**
	 * Updates the start and last point arrays from a touch event. When a
	 * finger is lifted, its start and last points are set to null.
	 * 
	 * @param event
	 */
	public void onTouchEvent(MotionEvent event) {

		int pointerId = -1;
		Vector2D currentPoint;
		// ACTION_MASK strips the pointer index bits, so the switch sees only the action code.
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

		switch (actionCode) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// The bits above the action code hold the lifted pointer's index, which maps to its id.
			pointerId = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);

			if (pointerId < this.pointerCount) {
				startPoints[pointerId] = null;
				lastPoints[pointerId] = null;
			}

			break;

		default:

			for (int pId = 0; pId < pointerCount; pId++) {

				if (pId < event.getPointerCount()) {

					pointerId = event.getPointerId(pId);
					currentPoint = new Vector2D(event.getX(pId), event.getY(pId));

					if (pointerId < this.pointerCount) {

						if (startPoints[pointerId] == null) {
							startPoints[pointerId] = currentPoint;

						} else {

							// lastPoints takes the previous position still held in startPoints
							// before startPoints moves on. On a pointer's second sample lastPoints
							// is set to the current point instead, so that first move reports no
							// movement.
							if (lastPoints[pointerId] != null) {
								lastPoints[pointerId]
										.assign(startPoints[pointerId]);
							} else {
								lastPoints[pointerId] = new Vector2D(
										currentPoint);
							}

							Vector2D startDelta = Vector2D.subtract(
									startPoints[pointerId], currentPoint);

							// ignore jumps of 64 pixels or more
							if (startDelta.length() < 64.0f) {
								// On a jump of 64 px or more, startPoints keeps its old value and
								// equals lastPoints, so getMovement reports zero for that event.
								startPoints[pointerId].assign(currentPoint);
							}

						}

					}

				} else if (event.findPointerIndex(pId) == -1) {
					// Now invalidate the pointers which are inactive
					startPoints[pId] = null;
					lastPoints[pId] = null;
				}
			}

		}
	}

	/**
	 * It returns true if a pointer or finger is still on screen.
	 * 
	 * @param pointerId
	 * @return
	 */
	public boolean isPointerActive(int pointerId) {
		return pointerId < pointerCount && startPoints[pointerId] != null;
	}

	/**
	 * Returns the difference between the start points of two pointers.
	 * 
	 * @param idx1
	 * @param idx2
	 * @return
	 */
	public Vector2D getStartDelta(int idx1, int idx2) {
		return difference(startPoints[idx1], startPoints[idx2]);
	}

	/**
	 * Returns the movement of a pointer during the ongoing touch operation,
	 * as its start point minus its last point.
	 * 
	 * @param pointerId
	 *            It is the id of pointer.
	 * @return Vector 2d, empty if the pointer is not active
	 */
	public Vector2D getMovement(int pointerId) {

		if (isPointerActive(pointerId)) {
			Vector2D lastPoint = lastPoints[pointerId] != null ? lastPoints[pointerId]
					: startPoints[pointerId];
			return Vector2D.subtract(startPoints[pointerId], lastPoint);
		} else {
			return new Vector2D();
		}
	}

}
