/*
 * A transition whose stage() bends the linear step fraction through an easing curve from the Ease
 * utility, chosen by the EaseType given at construction. Step counting and done() work as in
 * PATransition.
 */
package aidan.processing.shapes;

import org.sydevel.processing.utils.move.Ease;

public class PATransitionEasing extends PATransition
{
	public enum EaseType 
	{
		LINEAR,
		SIN_IN, CUBIC_IN, QUARTIC_IN, QUINTIC_IN, 
		SIN_OUT, CUBIC_OUT, QUARTIC_OUT, QUINTIC_OUT,
		SIN_BOTH, CUBIC_BOTH, QUARTIC_BOTH, QUINTIC_BOTH,
		BOUNCE_OUT,
		ELASTIC_IN
	}
	
	private EaseType easeType;
	
	public PATransitionEasing(int numSteps, TransitionType transitionType, EaseType easeType)
	{
		super(numSteps, transitionType);
		this.easeType = easeType;
	}
	/**
	 * Each branch passes the linear fraction from the parent to one Ease function. Any type
	 * without its own branch, LINEAR included, returns the linear fraction unchanged. Callers that
	 * blend by stage() get the eased fraction with no change of their own.
	 */
	@Override
	public float stage()
	{
		if(easeType == EaseType.CUBIC_IN)
			return Ease.cubicIn(super.stage());
		else if(easeType == EaseType.QUARTIC_IN)
			return Ease.quarticIn(super.stage());
		else if(easeType == EaseType.QUINTIC_IN)
			return Ease.quinticIn(super.stage());
		else if(easeType == EaseType.SIN_OUT)
			return Ease.sinOut(super.stage());
		else if(easeType == EaseType.CUBIC_OUT)
			return Ease.cubicOut(super.stage());
		else if(easeType == EaseType.QUARTIC_OUT)
			return Ease.quarticOut(super.stage());
		else if(easeType == EaseType.QUINTIC_OUT)
			return Ease.quinticOut(super.stage());
		else if(easeType == EaseType.SIN_BOTH)
			return Ease.sinBoth(super.stage());
		else if(easeType == EaseType.CUBIC_BOTH)
			return Ease.cubicBoth(super.stage());
		else if(easeType == EaseType.QUARTIC_BOTH)
			return Ease.quarticBoth(super.stage());
		else if(easeType == EaseType.QUINTIC_BOTH)
			return Ease.quinticBoth(super.stage());
		else if(easeType == EaseType.ELASTIC_IN)
			return Ease.cubicIn(super.stage());
		else if(easeType == EaseType.BOUNCE_OUT)
			return Ease.bounceOut(super.stage());
		else
			return super.stage();
	}
}
