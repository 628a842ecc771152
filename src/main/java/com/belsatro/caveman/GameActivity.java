/*
 * Hosts a GameView as the whole content and links it to the UI thread. The handler is passed
 * through GameView to each render thread, and a gameStatus 3 message on it restarts the game.
 * onPause moves a running world to status 2, so a later tap resumes it.
 */
package com.belsatro.caveman;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 启动界面 全屏横屏 内容为游戏视图
 */
public class GameActivity extends Activity {

    GameView gameView;

    /** 接收绘制线程的消息  状态 3 开始新游戏 */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so startGame runs on the UI thread, where
            // stopGame can join the old render thread.
            if (msg.getData().getInt("gameStatus") == 3) {
                GameActivity.this.gameView.startGame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.gameView = new GameView(this, this.handler);
        setContentView(this.gameView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.gameView.world != null && this.gameView.world.status == 1) {
            this.gameView.world.status = 2;
        }
    }
}
