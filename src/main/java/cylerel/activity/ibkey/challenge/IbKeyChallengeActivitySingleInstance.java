package cylerel.activity.ibkey.challenge;

/**
 * The IB Key challenge screen in its own task (declared with launchMode "singleInstance"), for
 * challenges that arrive from outside the app.
 */
public class IbKeyChallengeActivitySingleInstance extends IbKeyChallengeActivity {
}
