/*
 * Short-lived text that drifts a fixed distance per update and draws over a panel sized to the
 * string. update() moves it speed pixels along DIRECTIONS[direction], counts life down, and
 * returns true with alive cleared once life reaches 0 or below. Example: speed 2 and life 30 rise
 * 2 pixels a frame for 30 updates.
 */
package unnamed;

public final class FloatingText implements GameData {

    /**
     * Unit steps for directions 0 to 7, going counterclockwise from straight up: 0 is (0, -1), 2
     * is (-1, 0), 4 is (0, 1) and 6 is (1, 0).
     */
    private static final byte[][] DIRECTIONS = {
            {0, -1},
            {-1, -1},
            {-1, 0},
            {-1, 1},
            {0, 1},
            {1, 1},
            {1, 0},
            {1, -1}
    };

    public String text = null;
    public int x;
    public int y;
    public int direction;
    public int speed;
    public int life;
    public boolean alive = true;
    int color = 0xcccccc;


    public FloatingText(String text, int x, int y, int speed, int unusedArg, int life) {
        this.text = text;
        this.life = life;
        this.x = x;
        this.y = y;
        this.direction = 0;
        this.speed = speed;

        this.alive = true;
        // direction is always 0 here, so text always moves straight up.
        if (this.direction > DIRECTIONS.length - 1) {
            this.direction = 0;
        }
    }

    public final void render() {
        int stringWidth = GameCanvas.font.stringWidth(text);
        int fontHeight = GameCanvas.fontHeight;
        // The panel is centred on (x, y), half the string width to the left and half the font
        // height above.
        GameUi.drawPanel(x - stringWidth / 2, y - fontHeight / 2, stringWidth, fontHeight, (byte) 1);
        ImageUtil.drawText(text, x, y, color, 3);
    }

    public final boolean update() {
        x += DIRECTIONS[direction][0] * speed;
        y += DIRECTIONS[direction][1] * speed;

        life--;
        if (life <= 0) {
            alive = false;
            return true;
        }
        return false;

    }
}
