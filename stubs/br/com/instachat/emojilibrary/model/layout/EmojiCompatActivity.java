/*
 * Stand-in for the emoji library's base activity (no registry serves it here); a plain
 * AppCompatActivity.
 */
package br.com.instachat.emojilibrary.model.layout;

import android.support.v7.app.AppCompatActivity;

public class EmojiCompatActivity extends AppCompatActivity {
}
