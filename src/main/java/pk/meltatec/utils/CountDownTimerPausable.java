package pk.meltatec.utils;

import android.os.CountDownTimer;

/**
 * A countdown on the main looper that can be paused and resumed: start() begins it, or after
 * pause() goes on with the time that was left; stop() ends it and resets it. Both may be called
 * from its own callbacks and more than once.
 */
public abstract class CountDownTimerPausable {

    private final long millisInFuture;
    private final long countDownInterval;
    private long millisRemaining;
    private CountDownTimer timer;

    public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisRemaining = millisInFuture;
    }

    public abstract void onTick2(long millisUntilFinished);

    public abstract void onFinish2();

    public void start() {
        if (timer != null) {
            return;
        }
        timer = new CountDownTimer(millisRemaining, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisRemaining = millisUntilFinished;
                onTick2(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                millisRemaining = millisInFuture;
                onFinish2();
            }
        }.start();
    }

    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void stop() {
        pause();
        millisRemaining = millisInFuture;
    }
}
