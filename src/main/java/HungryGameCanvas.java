/*
 * Drives the menu front end of a block game on a fixed 360x640 screen that takes both taps and
 * keys. A string-valued state field decides what paint draws and how pointer and key events are
 * handled. The first paint in the "loading" state starts run on a new thread to load the button
 * and arrow images. Meanwhile paint grows a progress bar by 5 px per frame and then switches to
 * "intro". The input handlers change state, menuIndex, scrollDirection and scrollOffset, and paint
 * reads them on the next frame. Game start, resume and restart go through fields and methods on
 * midlet.game, and the last entry of each menu hands off to showAd.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HungryGameCanvas extends Canvas implements Runnable
{

    /**
     * Only writes a log line; the images are loaded by run, which the first loading frame of paint
     * starts on its own thread.
     */
    public final void showNotify()
    {
        try
        {
            System.out.println("images loaded");
        }
        catch(Exception exception)
        {
            System.out.println("Exception caught " + exception);
        }
    }

    /**
     * Nothing is paused here; scrolling and blinking stop anyway, because they advance only when
     * paint runs.
     */
    public final void hideNotify()
    {
    }

    /**
     * Size is fixed at 360x640 rather than read from getWidth/getHeight, and every hit box and
     * text position below assumes it.
     */
    HungryGameCanvas(HungryBlocks_N360_640 midlet)
    {
        this.midlet = midlet;
        width = 360;
        height = 640;
    }

    /**
     * Runs once, on the thread that paint starts on the first loading frame. Slot 2 of the
     * big-button arrays starts with the sound-on images, matching the initial "Sound(on)" label.
     * If any load fails, the method stops there and leaves the remaining images null; the
     * exception is only logged.
     */
    public final void run()
    {
        try
        {
            arrowUpImage = Image.createImage("/arrup.png");
            arrowDownImage = Image.createImage("/arrdown.png");
            menuBackgroundImage = Image.createImage("/intro/menubg.png");
            for(int i = 0; i < 7; i++)
            {
                if(i == 2) {
                    selectedButtons[i] = Image.createImage("/intro/btn/sel32.png");
                    unselectedButtons[i] = Image.createImage("/intro/btn/unsel32.png");
                }
                else {
                    selectedButtons[i] = Image.createImage("/intro/btn/sel" + i + ".png");
                    unselectedButtons[i] = Image.createImage("/intro/btn/unsel" + i + ".png");
                }
            }

            for(int i = 0; i < 4; i++)
            {
                selectedSmallButtons[i] = Image.createImage("/intro/btn/bsel" + i + ".png");
                unselectedSmallButtons[i] = Image.createImage("/intro/btn/bunsel" + i + ".png");
            }

            // These are kept apart from the arrays so paint can put the right variant into slot 0
            // and slot 2 of the big-button arrays each frame.
            selectedSoundOffButton = Image.createImage("/intro/btn/sel31.png");
            selectedSoundOnButton = Image.createImage("/intro/btn/sel32.png");
            selectedPlayAgainButton = Image.createImage("/intro/btn/sel33.png");
            unselectedSoundOffButton = Image.createImage("/intro/btn/unsel31.png");
            unselectedSoundOnButton = Image.createImage("/intro/btn/unsel32.png");
            unselectedPlayAgainButton = Image.createImage("/intro/btn/unsel33.png");
            return;
        }
        catch(Exception e)
        {
            System.out.println("Exception caught " + e);
        }
    }

    public final void paint(Graphics g)
    {
        // This fill is drawn on every frame; states not matched below keep only this fill, because
        // the final else returns.
        g.setColor(150, 100, 0);
        g.fillRect(0, 0, width, height);
        // Counts paints. The blinking arrows and the tap prompt test this value with modulo, so
        // how fast they blink depends on how often the canvas is repainted.
        tickCounter++;
        if(state.equals("loading"))
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, width, height);
            g.drawImage(midlet.splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Only the very first loading frame sees loadProgress 0, because it grows by 5 below,
            // so the loader thread is started once.
            if(loadProgress == 0)
                (new Thread(this)).start();
            g.setColor(255, 255, 255);
            // The outline is 152 px wide and the fill starts one pixel inside it, so a fill of 150
            // px fills the bar exactly.
            g.drawRect(width / 2 - 75 - 1, height - 25 - 1, 152, 6);
            g.setColor(0, 0, 255);
            g.fillRect(width / 2 - 75, height - 25 + 1, loadProgress, 4);
            // Example: after 30 frames loadProgress reaches 150 and state becomes intro. The
            // switch counts frames only and does not wait for run to finish.
            loadProgress += 5;
            if(loadProgress >= 150)
                state = "intro";
            return;
        }
        if(state.equals("intro"))
        {
            // The splash is drawn only in the loading state, so the midlet's reference to it is
            // dropped once the intro shows.
            midlet.splashImage = null;
            // Starting the sound is tried on every intro frame while sound is enabled, and any
            // failure is only logged.
            if(midlet.settings.soundEnabled)
                try
                {
                    midlet.soundPlayer.start();
                }
                catch(Exception e)
                {
                    System.out.println("snd start exception in intro");
                }
            g.drawImage(midlet.introImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if(state.equals("menu"))
        {
            // Every menu frame stops the sound player, so leaving the intro silences it, and the
            // stop is repeated on each repaint.
            try
            {
                midlet.soundPlayer.stop();
            }
            catch(Exception e)
            {
                System.out.println("snd stop exception in intro");
            }

            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

            // Slot 0 is relabelled and given new images according to the game phase. A game in
            // progress shows the small Continue button; an ended game shows Play Again; a game
            // never started keeps the images loaded by run.
            if(midlet.game.started == 1 && midlet.game.gameEnded == 0)
            {
                menuItems[0] = "Continue";
                selectedButtons[0] = selectedSmallButtons[0];
                unselectedButtons[0] = unselectedSmallButtons[0];
            } else
            if(midlet.game.started == 1 && midlet.game.gameEnded == 1)
            {
                menuItems[0] = "Play Again";
                selectedButtons[0] = selectedPlayAgainButton;
                unselectedButtons[0] = unselectedPlayAgainButton;
            }

            // Chooses the sound button image from the soundEnabled flag, not from the menuItems label,
            // so the picture follows the real setting even if the label drifts.
            if(!midlet.settings.soundEnabled)
            {
                selectedButtons[2] = selectedSoundOffButton;
                unselectedButtons[2] = unselectedSoundOffButton;
            }
            if(midlet.settings.soundEnabled)
            {
                selectedButtons[2] = selectedSoundOnButton;
                unselectedButtons[2] = unselectedSoundOnButton;
            }

            // Buttons are 48 px apart with the first top edge at y 225. Example: slot 3 is at
            // 220 + 3*48 + 5 = 369. pointerPressed hit boxes use the same 48 px step.
            for(int i = 0; i < menuItems.length; i++)
                if(i == menuIndex)
                    g.drawImage(selectedButtons[i], width / 2, 220 + i * 48 + 5, Graphics.TOP | Graphics.HCENTER);
                else
                    g.drawImage(unselectedButtons[i], width / 2, 220 + i * 48 + 5, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Uses the same 48 px layout as the main menu, so the submenu hit boxes in pointerPressed
        // line up with slots 0 to 3.
        if(state.equals("submenu"))
        {
            try
            {
                midlet.soundPlayer.stop();
            }
            catch(Exception e)
            {
                System.out.println("snd stop exception in game");
            }
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            for(int i = 0; i < submenuItems.length; i++)
                if(i == menuIndex)
                    g.drawImage(selectedSmallButtons[i], width / 2, 220 + i * 48 + 5, Graphics.TOP | Graphics.HCENTER);
                else
                    g.drawImage(unselectedSmallButtons[i], width / 2, 220 + i * 48 + 5, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if(state.equals("instruction"))
        {
            int x = width / 2;
            int y = 245;
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(selectedButtons[1], width / 2, 200, Graphics.TOP | Graphics.HCENTER);
            for(int i = 0; i < instructionLines.length; i++)
                if(y + i * 15 + scrollOffset < height - 35 && y + i * 15 + scrollOffset > 235)
                    TextRenderer.drawText(g, instructionLines[i], x, y + i * 15 + scrollOffset + 5, 20, 0, TextRenderer.font);

            g.setClip(0, 0, width, height);
            // Scrolling applies only when the text overflows, that is when 245 + lines*15 exceeds
            // 605 (more than 24 lines). The four shown lines end at 305, so this screen does not
            // scroll. scrollOffset stays at 0 or below: up moves it toward 0, and down lowers it
            // until the last line reaches the window bottom.
            if(y + instructionLines.length * 15 > height - 35)
                if(scrollDirection == 1)
                {
                    if(scrollOffset < 0)
                        scrollOffset += 5;
                } else
                if(scrollDirection == 2 && y + instructionLines.length * 15 + scrollOffset > height - 35)
                    scrollOffset -= 5;
            if(y + instructionLines.length * 15 > height - 35)
            {
                // Each arrow shows only in a direction where more text remains. Both are skipped
                // on every eighth paint, which makes them blink.
                if(scrollOffset < 0 && tickCounter % 8 != 0)
                    g.drawImage(arrowUpImage, width / 2, y - 12, Graphics.TOP | Graphics.HCENTER);
                if(y + instructionLines.length * 15 + scrollOffset > height - 35 && tickCounter % 8 != 0)
                    g.drawImage(arrowDownImage, width / 2, height - 15, Graphics.BOTTOM | Graphics.HCENTER);
            }
            TextRenderer.drawText(g, "Back(#)", width - 30, height - 15, 20, 0, TextRenderer.font);
        } else
        if(state.equals("topscore"))
        {
            int x = 0;
            int y = 0;
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(selectedButtons[3], width / 2, 210, Graphics.TOP | Graphics.HCENTER);
            // Scores are reloaded from HighScores on every paint, so the table follows the stored
            // scores without a separate refresh step.
            HighScores.load(HighScores.names, HighScores.scores);
            // Rows are 20 px apart starting at y 260, with names at x 140 and scores at x 230. The
            // loop runs to one less than the scores array length.
            for(int i = 0; i < HighScores.scores.length - 1; i++)
            {
                TextRenderer.drawText(g, HighScores.names[i], 140, i * 20 + 260, 20, 0, TextRenderer.font);
                TextRenderer.drawText(g, "" + HighScores.scores[i], 230, i * 20 + 260, 20, 0, TextRenderer.font);
                g.setClip(x, y, width, height);
            }

            TextRenderer.drawText(g, "Back(#)", width - 30, height - 15, 20, 0, TextRenderer.font);
        } else
        if(state.equals("wannacompete"))
        {
            int x = width / 2;
            int y = 230;
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            for(int i = 0; i < wannaCompeteLines.length; i++)
                if(y + i * 15 + scrollOffset < height - 45 && y + i * 15 + scrollOffset > 220)
                    TextRenderer.drawText(g, wannaCompeteLines[i], x, y + i * 15 + scrollOffset + 5, 20, 0, TextRenderer.font);

            g.setClip(0, 0, width, height);
            // The overflow limit here is height - y + 80, which is 640 - 230 + 80 = 490. The nine
            // shown lines end at 230 + 135 = 365, so this text does not scroll.
            if(y + wannaCompeteLines.length * 15 > height - y + 80)
                if(scrollDirection == 1)
                {
                    if(scrollOffset < 0)
                        scrollOffset += 5;
                } else
                if(scrollDirection == 2 && y + wannaCompeteLines.length * 15 + scrollOffset > height - y + 80)
                    scrollOffset -= 5;
            if(y + wannaCompeteLines.length * 15 > height - y + 80)
            {
                if(scrollOffset < 0 && tickCounter % 8 != 0)
                    g.drawImage(arrowUpImage, width / 2, 220, Graphics.TOP | Graphics.HCENTER);
                if(y + wannaCompeteLines.length * 15 + scrollOffset > height - y + 80 && tickCounter % 8 != 0)
                    g.drawImage(arrowDownImage, width / 2, height - 25, Graphics.BOTTOM | Graphics.HCENTER);
            }
            // These labels mark the bottom-left and bottom-right tap boxes that pointerPressed
            // checks in this state.
            TextRenderer.drawText(g, "Yes(*)", 5, height - 15, 0, 0, TextRenderer.font);
            TextRenderer.drawText(g, "No(#)", width - 30, height - 15, 0, 0, TextRenderer.font);
        } else
        if(state.equals("HOF"))
        {
            int x = width / 2;
            int y = 260;
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(selectedButtons[4], width / 2, 210, Graphics.TOP | Graphics.HCENTER);
            // Lines are drawn with no window test, 18 px apart, starting at y 265 plus
            // scrollOffset.
            for(int i = 0; i < hallOfFameLines.length; i++)
                TextRenderer.drawText(g, hallOfFameLines[i], x, y + i * 18 + scrollOffset + 5, 20, 0, TextRenderer.font);

            TextRenderer.drawText(g, "Continue(*)", 5, height - 15, 0, 0, TextRenderer.font);
            TextRenderer.drawText(g, "Back(#)", width - 25, height - 15, 20, 0, TextRenderer.font);
        } else
        if(state.equals("about"))
        {
            int x = width / 2;
            int y = 245;
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(selectedButtons[5], width / 2, 200, Graphics.TOP | Graphics.HCENTER);
            for(int i = 0; i < aboutLines.length; i++)
                if(y + i * 15 + scrollOffset < height - 35 && y + i * 15 + scrollOffset > 235)
                    TextRenderer.drawText(g, aboutLines[i], x, y + i * 15 + scrollOffset + 5, 20, 0, TextRenderer.font);

            g.setClip(0, 0, width, height);
            // The about text has 14 lines ending at 245 + 210 = 455, below the 605 limit, so with
            // the shown content the arrows and scrolling stay off.
            if(y + aboutLines.length * 15 > height - 35)
                if(scrollDirection == 1)
                {
                    if(scrollOffset < 0)
                        scrollOffset += 5;
                } else
                if(scrollDirection == 2 && y + aboutLines.length * 15 + scrollOffset > height - 35)
                    scrollOffset -= 5;
            if(y + aboutLines.length * 15 > height - 35)
            {
                if(scrollOffset < 0 && tickCounter % 8 != 0)
                    g.drawImage(arrowUpImage, width / 2, y - 12, Graphics.TOP | Graphics.HCENTER);
                if(y + aboutLines.length * 15 + scrollOffset > height - 35 && tickCounter % 8 != 0)
                    g.drawImage(arrowDownImage, width / 2, height - 15, Graphics.BOTTOM | Graphics.HCENTER);
            }
            TextRenderer.drawText(g, "Back(#)", width - 30, height - 15, 20, 0, TextRenderer.font);
        } else
        if(state.equals("gameoverpage"))
        {
            // Only a background and a title; on this screen FIRE calls midlet.game.endGame from
            // keyPressed.
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            TextRenderer.drawText(g, "Game Over", width / 2, 95, 20, 0, TextRenderer.titleFont);
        } else
        if(state.equals("gametext"))
        {
            int x = width / 2;
            int y = 230;
            g.drawImage(menuBackgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            for(int i = 0; i < gameTextLines.length; i++)
                if(y + i * 15 + scrollOffset < height - 45 && y + i * 15 + scrollOffset > 220)
                    TextRenderer.drawText(g, gameTextLines[i], x, y + i * 15 + scrollOffset + 5, 20, 0, TextRenderer.font);

            g.setClip(0, 0, width, height);
            // Uses the same 490 limit as the wannacompete screen; the eight shown lines end at 230
            // + 120 = 350.
            if(y + gameTextLines.length * 15 > height - y + 80)
                if(scrollDirection == 1)
                {
                    if(scrollOffset < 0)
                        scrollOffset += 5;
                } else
                if(scrollDirection == 2 && y + gameTextLines.length * 15 + scrollOffset > height - y + 80)
                    scrollOffset -= 5;
            if(y + gameTextLines.length * 15 > height - y + 80)
            {
                if(scrollOffset < 0 && tickCounter % 8 != 0)
                    g.drawImage(arrowUpImage, width / 2, 220, Graphics.TOP | Graphics.HCENTER);
                if(y + gameTextLines.length * 15 + scrollOffset > height - y + 80 && tickCounter % 8 != 0)
                    g.drawImage(arrowDownImage, width / 2, height - 25, Graphics.BOTTOM | Graphics.HCENTER);
            }
            // The prompt shows for remainders 0 to 5 of every 10 paints, so it blinks six frames
            // on and four frames off.
            if(tickCounter % 10 <= 5)
                TextRenderer.drawText(g, "Tap TO Continue", width / 2, height - 25, 20, 0, TextRenderer.font);
        } else
        {
            // Any state not matched above, including ones that only the key handlers mention,
            // shows just the background fill.
            return;
        }
        // Resets the clip for whatever draws next; the states that return early skip this step.
        g.setClip(0, 0, width, height);
    }

    /**
     * Hit-tests taps against the fixed 360x640 layout. States that do not return fall through to
     * the last line and go back to the menu. For the intro that means any tap strictly inside the
     * screen edges. For the text screens it means a tap in the 60 by 20 Back box at the bottom
     * right.
     */
    public final void pointerPressed(int x, int y)
    {
        if(state.equals("intro"))
        {
            if(x <= 0 || x >= width || y <= 0 || y >= height)
                return;
        } else
        if(state.equals("submenu"))
        {
            // Button boxes are 220 px wide around the centre and 33 px tall, each 48 px below the
            // one above. Slot i covers y from 220 + 48i to 253 + 48i, both ends excluded; for
            // example slot 1 covers 268 to 301.
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 220 && y < 253)
            {
                midlet.display.setCurrent(midlet.game);
                return;
            }
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 268 && y < 301)
            {
                // A restart clears the game-over animation fields before calling reset, putting
                // gameOverX at width (360) and gameOverY at 640 / 2 - 60 = 260. score and
                // gameEnded are set after reset, so they end at 0 whatever reset leaves in them.
                midlet.game.gameOverShown = false;
                midlet.game.gameOverPhase = 0;
                midlet.game.gameOverX = width;
                midlet.game.gameOverY = height / 2 - 60;
                midlet.game.reset();
                midlet.game.score = 0;
                midlet.game.gameEnded = 0;
                midlet.display.setCurrent(midlet.game);
                return;
            }
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 316 && y < 349)
            {
                state = "menu";
                menuIndex = 0;
                return;
            }
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 364 && y < 397)
                showAd();
            return;
        } else
        if(state.equals("menu"))
        {
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 220 && y < 253)
            {
                // started 0 means no game has begun, so the story text is shown first. The game
                // only becomes started once that screen is tapped or confirmed.
                if(midlet.game.started == 0)
                {
                    scrollOffset = 0;
                    state = "gametext";
                } else
                if(midlet.game.started == 1)
                {
                    if(midlet.game.gameEnded == 0)
                    {
                        midlet.display.setCurrent(midlet.game);
                    } else
                    if(midlet.game.gameEnded == 1)
                    {
                        midlet.game.gameOverShown = false;
                        midlet.game.gameOverPhase = 0;
                        midlet.game.gameOverX = width;
                        midlet.game.gameOverY = height / 2 - 60;
                        midlet.game.reset();
                        midlet.game.score = 0;
                        midlet.game.gameEnded = 0;
                        midlet.display.setCurrent(midlet.game);
                    }
                }
            } else
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 268 && y < 301)
            {
                menuIndex = 1;
                scrollOffset = 0;
                state = "instruction";
            } else
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 316 && y < 349)
            {
                // menuIndex must be set before the toggle, because the label check below reads
                // menuItems[menuIndex].
                menuIndex = 2;
                // The sound flag is changed only through the menu label, so the label and soundEnabled
                // must stay in step. A label other than the two sound strings changes nothing.
                if(menuItems[menuIndex].equals("Sound(on)"))
                {
                    menuItems[menuIndex] = "Sound(off)";
                    midlet.settings.soundEnabled = false;
                } else
                if(menuItems[menuIndex].equals("Sound(off)"))
                {
                    menuItems[menuIndex] = "Sound(on)";
                    midlet.settings.soundEnabled = true;
                }
            } else
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 364 && y < 397)
            {
                menuIndex = 3;
                state = "topscore";
            } else
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 412 && y < 445)
            {
                menuIndex = 4;
                scrollOffset = 0;
                state = "HOF";
            } else
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 460 && y < 493)
            {
                menuIndex = 5;
                scrollOffset = 0;
                state = "about";
            } else
            if(x > width / 2 - 110 && x < width / 2 + 110 && y > 508 && y < 541)
            {
                menuIndex = 6;
                showAd();
            }
            return;
        } else
        if(state.equals("instruction"))
        {
            // A tap inside the Back box falls through and sets state to menu; a tap anywhere else
            // returns and leaves the state unchanged.
            if(x <= width - 60 || x >= width || y <= height - 20 || y >= height)
                return;
        } else
        if(state.equals("gametext"))
        {
            // Any tap strictly inside the screen marks the game started, so later choices of slot
            // 0 go straight to the game or to a restart.
            if(x > 0 && x < width && y > 0 && y < height)
            {
                midlet.game.started = 1;
                midlet.display.setCurrent(midlet.game);
            }
            return;
        } else
        if(state.equals("topscore"))
        {
            if(x <= width - 60 || x >= width || y <= height - 20 || y >= height)
                return;
        } else
        if(state.equals("wannacompete"))
        {
            // The Yes(*) box is the left 40 px of the bottom 20 px row, and each press there
            // builds a new CompeteScreen.
            if((x > 0 && x < 40) && (y > height - 20 && y < height))
            {
                midlet.competeScreen = new CompeteScreen(midlet);
                midlet.display.setCurrent(midlet.competeScreen);
                return;
            }
            if(x <= width - 60 || x >= width || y <= height - 20 || y >= height)
                return;
        } else
        if(state.equals("HOF"))
        {
            // The Continue(*) box is the left 60 px of the bottom row, and each press there builds
            // a new HallOfFameScreen.
            if((x > 0 && x < 60) && (y > height - 20 && y < height))
            {
                midlet.hallOfFameScreen = new HallOfFameScreen(midlet);
                midlet.display.setCurrent(midlet.hallOfFameScreen);
                return;
            }
            if(x <= width - 60 || x >= width || y <= height - 20 || y >= height)
                return;
        } else
        if(state.equals("about"))
        {
            if(x <= width - 60 || x >= width || y <= height - 20 || y >= height)
                return;
        } else
        {
            return;
        }
        // Reached only by states that did not return above.
        state = "menu";
    }

    /**
     * Releases are ignored; every touch action fires on press.
     */
    public final void pointerReleased(int x, int y)
    {
    }

    /**
     * Input is matched by game action first; keys whose action is not matched here fall to the
     * default branch and are matched by raw key code. The main menu and the submenu share
     * menuIndex and wrap it at their own lengths, seven and four. On scrolling screens, up or down
     * only sets scrollDirection. Paint then moves the text 5 px per frame until keyReleased sets
     * the direction back to 0.
     */
    public final void keyPressed(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        case UP:
            if(state.equals("menu"))
            {
                // Example: at index 0, pressing up wraps to menuItems.length - 1, which is 6.
                menuIndex--;
                if(menuIndex < 0)
                    menuIndex = menuItems.length - 1;
            } else
            if(state.equals("submenu"))
            {
                menuIndex--;
                if(menuIndex < 0)
                    menuIndex = submenuItems.length - 1;
            }
            if(state.equals("instruction") || state.equals("about") || state.equals("setcountry") || state.equals("wannacompete"))
                scrollDirection = 1;
            break;

        // Left and right do nothing on any of these screens.
        case LEFT:
        case RIGHT:
            return;

        case DOWN:
            if(state.equals("menu"))
            {
                menuIndex++;
                if(menuIndex > menuItems.length - 1)
                    menuIndex = 0;
            } else
            if(state.equals("submenu"))
            {
                menuIndex++;
                if(menuIndex > submenuItems.length - 1)
                    menuIndex = 0;
            }
            if(state.equals("instruction") || state.equals("about") || state.equals("setcountry") || state.equals("wannacompete"))
                scrollDirection = 2;
            break;

        // On the intro, FIRE goes to the menu. On the menu and the submenu it runs the highlighted
        // slot, as a tap on that button does.
        case FIRE:
            if(state.equals("intro"))
            {
                state = "menu";
                return;
            }
            if(state.equals("menu"))
            {
                if(menuIndex == 0)
                {
                    if(midlet.game.started == 0)
                    {
                        scrollOffset = 0;
                        state = "gametext";
                    } else
                    if(midlet.game.started == 1)
                        if(midlet.game.gameEnded == 0)
                        {
                            midlet.display.setCurrent(midlet.game);
                        } else
                        if(midlet.game.gameEnded == 1)
                        {
                            midlet.game.gameOverShown = false;
                            midlet.game.gameOverPhase = 0;
                            midlet.game.gameOverX = width;
                            midlet.game.gameOverY = height / 2 - 60;
                            midlet.game.reset();
                            midlet.game.score = 0;
                            midlet.game.gameEnded = 0;
                            midlet.display.setCurrent(midlet.game);
                        }
                    return;
                }
                if(menuIndex == 1)
                {
                    scrollOffset = 0;
                    state = "instruction";
                    return;
                }
                if(menuIndex == 2)
                {
                    // The label and the sound flag are flipped together; paint reads the flag to
                    // pick the sound button's image.
                    if(menuItems[menuIndex].equals("Sound(on)"))
                    {
                        menuItems[menuIndex] = "Sound(off)";
                        midlet.settings.soundEnabled = false;
                        return;
                    }
                    if(menuItems[menuIndex].equals("Sound(off)"))
                    {
                        menuItems[menuIndex] = "Sound(on)";
                        midlet.settings.soundEnabled = true;
                    }
                    return;
                }
                if(menuIndex == 3)
                {
                    state = "topscore";
                    return;
                }
                if(menuIndex == 4)
                {
                    scrollOffset = 0;
                    state = "HOF";
                    return;
                }
                if(menuIndex == 5)
                {
                    scrollOffset = 0;
                    state = "about";
                    return;
                }
                if(menuIndex == 6)
                {
                    showAd();
                }
                return;
            }
            if(state.equals("submenu"))
            {
                if(menuIndex == 0)
                {
                    midlet.display.setCurrent(midlet.game);
                    return;
                }
                if(menuIndex == 1)
                {
                    midlet.game.gameOverShown = false;
                    midlet.game.gameOverPhase = 0;
                    midlet.game.gameOverX = width;
                    midlet.game.gameOverY = height / 2 - 60;
                    midlet.game.reset();
                    midlet.game.score = 0;
                    midlet.game.gameEnded = 0;
                    midlet.display.setCurrent(midlet.game);
                    return;
                }
                if(menuIndex == 2)
                {
                    state = "menu";
                    menuIndex = 0;
                    return;
                }
                if(menuIndex == 3)
                {
                    showAd();
                }
                return;
            }
            if(state.equals("gameoverpage"))
            {
                midlet.game.endGame();
                return;
            }
            if(state.equals("gametext"))
            {
                midlet.game.started = 1;
                midlet.display.setCurrent(midlet.game);
            }
            return;

        default:
            // Reached for keys whose game action is not one of the five matched above, so number
            // keys and soft keys are matched by raw code here.
            switch(keyCode)
            {
            // left soft key
            case -6:
            case KEY_STAR:
            case -21:
            case 21:
                // These keys confirm only on the two screens that offer a Yes or Continue choice,
                // building a new screen object each time; every other state ignores them.
                if(state.equals("HOF"))
                {
                    midlet.hallOfFameScreen = new HallOfFameScreen(midlet);
                    midlet.display.setCurrent(midlet.hallOfFameScreen);
                    return;
                }
                if(state.equals("wannacompete"))
                {
                    midlet.competeScreen = new CompeteScreen(midlet);
                    midlet.display.setCurrent(midlet.competeScreen);
                }
                return;

            // right soft key
            case -7:
            case KEY_POUND:
            case -22:
            case 22:
                // These keys act as Back from the text and score screens and do nothing elsewhere.
                if(state.equals("instruction") || state.equals("topscore") || state.equals("wannacompete") || state.equals("HOF") || state.equals("about") || state.equals("setcountry"))
                    state = "menu";
                return;

            // Repeats the UP handling for key 2 when it arrives without the UP game action.
            case KEY_NUM2:
                if(state.equals("menu"))
                {
                    menuIndex--;
                    if(menuIndex < 0)
                        menuIndex = menuItems.length - 1;
                } else
                if(state.equals("submenu"))
                {
                    menuIndex--;
                    if(menuIndex < 0)
                        menuIndex = submenuItems.length - 1;
                }
                if(state.equals("instruction") || state.equals("about") || state.equals("setcountry") || state.equals("wannacompete"))
                    scrollDirection = 1;
                return;

            // Repeats the FIRE handling for key 5 when it arrives without the FIRE game action.
            case KEY_NUM5:
                if(state.equals("intro"))
                {
                    state = "menu";
                    return;
                }
                if(state.equals("menu"))
                {
                    if(menuIndex == 0)
                    {
                        if(midlet.game.started == 0)
                        {
                            scrollOffset = 0;
                            state = "gametext";
                        } else
                        if(midlet.game.started == 1)
                            if(midlet.game.gameEnded == 0)
                            {
                                midlet.display.setCurrent(midlet.game);
                            } else
                            if(midlet.game.gameEnded == 1)
                            {
                                midlet.game.reset();
                                midlet.game.score = 0;
                                midlet.game.gameEnded = 0;
                                midlet.display.setCurrent(midlet.game);
                            }
                        return;
                    }
                    if(menuIndex == 1)
                    {
                        scrollOffset = 0;
                        state = "instruction";
                        return;
                    }
                    if(menuIndex == 2)
                    {
                        if(menuItems[menuIndex].equals("Sound(on)"))
                        {
                            menuItems[menuIndex] = "Sound(off)";
                            midlet.settings.soundEnabled = false;
                            return;
                        }
                        if(menuItems[menuIndex].equals("Sound(off)"))
                        {
                            menuItems[menuIndex] = "Sound(on)";
                            midlet.settings.soundEnabled = true;
                        }
                        return;
                    }
                    if(menuIndex == 3)
                    {
                        state = "topscore";
                        return;
                    }
                    if(menuIndex == 4)
                    {
                        scrollOffset = 0;
                        state = "HOF";
                        return;
                    }
                    if(menuIndex == 5)
                    {
                        scrollOffset = 0;
                        state = "about";
                        return;
                    }
                    if(menuIndex == 6) {
                        showAd();
                    }
                    return;
                }
                if(state.equals("submenu"))
                {
                    if(menuIndex == 0)
                    {
                        midlet.display.setCurrent(midlet.game);
                        return;
                    }
                    if(menuIndex == 1)
                    {
                        midlet.game.reset();
                        midlet.game.score = 0;
                        midlet.game.gameEnded = 0;
                        midlet.display.setCurrent(midlet.game);
                        return;
                    }
                    if(menuIndex == 2)
                    {
                        state = "menu";
                        menuIndex = 0;
                        return;
                    }
                    if(menuIndex == 3)
                    {
                        showAd();
                    }
                    return;
                }
                if(state.equals("gametext"))
                {
                    midlet.game.started = 1;
                    midlet.display.setCurrent(midlet.game);
                }
                return;

            // Repeats the DOWN handling for key 8 when it arrives without the DOWN game action.
            case KEY_NUM8:
                if(state.equals("menu"))
                {
                    menuIndex++;
                    if(menuIndex > menuItems.length - 1)
                        menuIndex = 0;
                } else
                if(state.equals("submenu"))
                {
                    menuIndex++;
                    if(menuIndex > submenuItems.length - 1)
                        menuIndex = 0;
                }
                if(state.equals("instruction") || state.equals("about") || state.equals("setcountry") || state.equals("wannacompete"))
                    scrollDirection = 2;
                return;

            default:
                return;
            }
        }
    }

    /**
     * When an up or down key is released on a scrolling screen, scrollDirection goes back to 0 and
     * the text stops moving. Other releases change nothing.
     */
    public final void keyReleased(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        case -3:
        case 52:
            return;

        case UP:
            if(state.equals("instruction") || state.equals("about") || state.equals("setcountry") || state.equals("wannacompete"))
                scrollDirection = 0;
            break;

        case LEFT:
            return;

        case DOWN:
            if(state.equals("instruction") || state.equals("about") || state.equals("setcountry") || state.equals("wannacompete"))
                scrollDirection = 0;
            break;

        case FIRE:
            return;

        default:
            switch(keyCode)
            {
            case KEY_NUM2:
            case KEY_NUM8:
                if(state.equals("instruction") || state.equals("about") || state.equals("setcountry") || state.equals("wannacompete"))
                    scrollDirection = 0;
                break;

            default:
                break;
            }
            break;
        }
    }

    // Closes the game and shows the end-of-session ad.
    private void showAd()
    {
        // destroyApp runs first, so the midlet's own shutdown happens before the ad manager is
        // built and showAtEnd is called.
        midlet.destroyApp(false);
        // Each call replaces the static table, so configHashTable holds only the latest settings.
        configHashTable = new Hashtable();

        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource",
                "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens",
                "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");
        // The midlet and the settings table are passed to VservManager, and its showAtEnd call
        // follows right after.
        VservManager vservManager = new VservManager(midlet, configHashTable);

        vservManager.showAtEnd();
    }

    Image arrowUpImage;
    Image arrowDownImage;

    Image menuBackgroundImage;
    /**
     * Seven big menu buttons indexed like menuItems. Slots 0 and 2 are reassigned at paint time to
     * match the game phase and the sound setting.
     */
    Image selectedButtons[] = new Image[7];
    Image unselectedButtons[] = new Image[7];

    /**
     * Four small buttons indexed like submenuItems; slot 0 is also used for the main menu's
     * Continue button.
     */
    Image selectedSmallButtons[] = new Image[4];
    Image unselectedSmallButtons[] = new Image[4];
    Image selectedSoundOffButton;
    Image selectedSoundOnButton;
    Image selectedPlayAgainButton;
    Image unselectedSoundOffButton;
    Image unselectedSoundOnButton;
    Image unselectedPlayAgainButton;

    /**
     * The slot order must match the 48 px hit boxes in pointerPressed and the menuIndex cases in
     * keyPressed. The labels in slots 0 and 2 are rewritten at run time.
     */
    String menuItems[] = {
        "Start Game", "Instructions", "Sound(on)", "Top Score", "Global Score", "About", "Exit"
    };
    String submenuItems[] = {
        "Continue", "New Game", "Menu", "Exit"
    };
    /**
     * Static, so the last ad settings belong to the class rather than to one canvas.
     */
    static Hashtable configHashTable;

    public String aboutLines[] = {
        "HungryBlocks Mobile", "", "www.blockgames.example", "(c) 2010 Blockgames", "All Rights Reserved", "", "Blockgames Presents", "HungryBlocks", "", "In Case Of",
        "Technical Problems", "Please Contact", "Blockgames At ", "support@blockgames.example"
    };
    public String instructionLines[] = {
        "Press Left/4: to move Left", "Press Right/6: to move Right", "Press Up/2: to move Up", "Press Down/8: to move Down"
    };
    public String hallOfFameLines[] = {
        "Retrieval of", "Global Scorecard", "will depend on ", "carrier networks", "and handset", "compatibility ."
    };

    public String wannaCompeteLines[] = {
        "Submit your", "score to compete", "with gamers all", "round the globe.", "( This feature", "will depend on", "carrier networks", "and handset", "compatibility . )"
    };

    public String gameTextLines[] = {
        "Eat the green blocks", "and avoid being eaten", "by the red ones! As", "you get bigger be", "careful not to get", "stuck somewhere you", "can't really get", "out of!"
    };

    /**
     * The owner whose display, game canvas, sound player and settings this class reads and
     * switches between.
     */
    HungryBlocks_N360_640 midlet;
    int width;
    int height;
    /**
     * Decides both what paint draws and how input is handled. It is compared with equals, so each
     * state string must be spelled exactly the same in every handler.
     */
    String state = "loading";
    /**
     * The highlighted slot of whichever menu is showing; menu taps also set it to the chosen slot.
     */
    int menuIndex = 0;
    /**
     * Width in px of the loading bar fill, from 0 to 150 in steps of 5.
     */
    int loadProgress = 0;
    /**
     * Vertical shift in px of the scrolling text, always 0 or below; menu actions that open a text
     * screen set it back to 0.
     */
    int scrollOffset;
    /**
     * 0 means idle, 1 scrolling toward the top, 2 scrolling toward the bottom.
     */
    int scrollDirection = 0;
    int tickCounter = 0;
}
