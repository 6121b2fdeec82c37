/*
 * Builds an AWT poker table for two-hole-card, five-card-board games: it logs in to a server on
 * the applet's host and then mirrors the game from server messages. After a successful login,
 * run() starts on its own thread and loops while cp is non-null. On each pass it sends at most one
 * queued outgoing message, then reads and dispatches one incoming message by type code. From then
 * on the button, emote and request handlers on the GUI thread never touch the socket: they append
 * type-tagged ByteArrays to msgs for run() to send. quitGame ends the loop by clearing cp. init()
 * must run before any other method, since it creates the text areas, seats and card images that
 * every other method uses.
 */
package poker.gui;

import com.obverio.network.Client;
import com.obverio.network.Message;
import com.obverio.util.ByteArray;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import poker.Hand;
import poker.HandEvaluator;
import poker.ai.HandPotential;
import poker.ai.model.WeightTable;

// ============================================================================
//
// PokerPanel   
//
// The poker interface object. All GUI components for the player are in this
// panel and its subcomponents.
//
// ============================================================================

public class PokerPanel extends Panel implements ActionListener, Runnable {

    // ------------------------------------------------------------------------
    // -- INSTANCE VARIABLES                                                 --
    // ------------------------------------------------------------------------

    private final int version = 1;
    /**
     * Sent in the login message together with version, right after the user name and password.
     */
    private final String client_str = "PokiPoker v1.5.8";

    /**
     * Source of images, through loadImage and the GifIcon and CardImage constructors, and of the
     * code-base host used as the server address.
     */
    private Wrapper wrap;                                   // Enclosing Applet

    /**
     * Table state rebuilt from server messages: POS is this client's own seat index, button the
     * dealer seat, curPlr the highlighted seat, folded the number of folds this game, and
     * num_raises the bets and raises this betting round. nextToAct is the seat the server last
     * asked to act; -1 means accept an action from any seat.
     */
    private int toCall = 0, pot = 0, numPlayers = 0, POS = 0, 
            button = 0, curPlr = 0, bet_size = 0, num_raises = 0, 
            folded = 0, nextToAct = -1;
    /**
     * True from a granted login until quitGame; the action buttons, requests and the run() writer
     * only work while it is set.
     */
    private boolean inGame = false;
    /**
     * Own login name, set on a granted login and passed to changeFace by the arrow icons.
     */
    private String name = "p";
    /**
     * Outgoing message queue: the GUI thread appends and run() removes from index 0, so messages
     * are sent first in, first out. Vector's methods are synchronized, which lets the two threads
     * share it.
     */
    private volatile Vector msgs = new Vector();
    private HandEvaluator he = new HandEvaluator();
    private HandPotential hp = new HandPotential();
    /**
     * The five board slots, filled in order: flop 0 to 2, turn 3, river 4.
     */
    private CardImage[] board = new CardImage[5];
    /**
     * One panel per possible seat; only the first numPlayers are used in a game.
     */
    private PlayerPanel[] players = new PlayerPanel[10];
    /**
     * Created lazily by the first showGraph and reused afterwards.
     */
    private ImageFrame graphWin; 

    private Button foldBtn = new Button("Fold/Check"), callBtn = new Button("Call"), 
            raiseBtn = new Button("Raise"), chatBtn = new Button(" Chat "), 
            quitBtn = new Button("Login");
    /**
     * When checked, the client beeps once when it is this player's turn and three times on each
     * server ping.
     */
    private Checkbox beepBtn = new Checkbox("Beeping");
    private TextArea console, chatbox;
    private TextField chat = new TextField(30);
    private Label potLabel = new Label(" Pot: $0     ");
    private CardImage h1p, h2p;
    private TextField uname = new TextField(10), pwd = new TextField(9);
    private Choice game = new Choice();
    private Label handType = new Label("               ");
    /**
     * Clickable icons: the fish and shark icons send emotes, the left and right arrows cycle the
     * own face, and evalBtn prints a hand evaluation.
     */
    private GifIcon arrow, fishy, sharky, face, larrow, rarrow, evalBtn;

    /**
     * Volatile because the GUI thread sets it at login and quitGame, while run() tests it on each
     * pass; setting it to null stops the loop.
     */
    private volatile Client cp;
    /**
     * Recomputed at login from the selected server entry.
     */
    private int port = 55000;

    private Panel buttonPanel = new Panel(), facePanel = new Panel(), 
            statusPanel = new Panel(), htypePanel = new Panel();

    /**
     * Weight table passed to ppot when the hand's potential is evaluated.
     */
    WeightTable wt = new WeightTable();
    
    // ------------------------------------------------------------------------
    // -- CONSTRUCTOR                                                        --
    // ------------------------------------------------------------------------

    
    public PokerPanel(Wrapper wrap) {
        super();
        // Only stores the wrapper; no components exist until init() runs.
        this.wrap = wrap;
    }

    // ------------------------------------------------------------------------
    // -- INIT-METHOD                                                        --
    // -- Draws the poker window.                                            --
    // ------------------------------------------------------------------------

    public void init() {

        // -- Create panel to hold everything.
        //
        Color bckColor = new Color(100,155,100);
        Font f = new Font("Helvetica", Font.BOLD, 12);
        setLayout(new BorderLayout(2,2));
        setBackground(bckColor);
        // The bold font becomes the panel default, so child components that set no font of their
        // own use it.
        setFont(f);

        // -- Play-by-play Console
        //
        console = new TextArea("",18,30,TextArea.SCROLLBARS_VERTICAL_ONLY);
        // Read-only console for the play-by-play; println is the only way text is added.
        console.setEditable(false);
        console.setBackground(new Color(150,250,150));
        console.setFont(new Font("Courier", Font.PLAIN, 11));

        // -- Emote-Chatbox
        //
        chatbox = new TextArea("",7,30,TextArea.SCROLLBARS_VERTICAL_ONLY);
        chatbox.setEditable(false);
        chatbox.setBackground(new Color(150,250,150));
        chatbox.setFont(new Font("Courier", Font.PLAIN, 11));


        // -- "chat" chat-box
        //
        Panel chatPanel = new Panel();
        fishy = new GifIcon(wrap, "data/fish.gif", 16,16);
        chatPanel.add(fishy);
        // Clicks on the icon are delivered to actionPerformed, where the source is compared
        // against fishy.
        fishy.enableClicking(this);
        sharky = new GifIcon(wrap, "data/fish2.gif", 16, 16);
        chatPanel.add(sharky);
        sharky.enableClicking(this);
        chatPanel.setBackground(bckColor);
        chatPanel.add(chat);
        chatPanel.add(chatBtn);

        chatBtn.addActionListener(this);
        // Pressing Enter in the chat field sends the line, the same as the Chat button.
        chat.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode()==KeyEvent.VK_ENTER) {
                        sendChat();
                    }
                }
            });
        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // -- Action-Buttons
        //
        buttonPanel.setLayout(new GridLayout(1,4,2,2));
        buttonPanel.add(foldBtn);
        buttonPanel.add(callBtn);
        buttonPanel.add(raiseBtn);
        // All three action buttons stay disabled until selectNextToAct first calls setButtons
        // after a server action.
        foldBtn.setEnabled(false);
        callBtn.setEnabled(false);
        raiseBtn.setEnabled(false); 
        foldBtn.addActionListener(this);
        callBtn.addActionListener(this);
        raiseBtn.addActionListener(this);
        // The face picker sits in the fourth cell of the one-row, four-column grid, after the
        // three action buttons.
        buttonPanel.add(facePanel);
        facePanel.setLayout(new BorderLayout(1, 1));
        larrow = new GifIcon(wrap, "data/l_arrow.gif", 22,29);
        facePanel.add(larrow, "West");
        larrow.enableClicking(this);
        // Default face picture until a new game or face change gives the real face number.
        face = new GifIcon(wrap, "data/faces/p0.gif", 32, 32);
        facePanel.add(face, "Center");
        rarrow = new GifIcon(wrap, "data/r_arrow.gif", 22,29);
        facePanel.add(rarrow, "East");
        rarrow.enableClicking(this);

        // -- Cards Panel
        //
        Container cardPanel = new Panel();

        // Turn marker; setButtons makes it visible only while the highlighted seat is this
        // player's seat.
        arrow = new GifIcon(wrap, "data/arrow.gif", 18,22);
        cardPanel.add(arrow);

        h1p = new CardImage(wrap);
        h2p = new CardImage(wrap);
        cardPanel.add(h1p);
        cardPanel.add(h2p);
        evalBtn = new GifIcon(wrap, "data/eval.gif", 16, 16);
        cardPanel.add(evalBtn);
        evalBtn.enableClicking(this);

        // The pot label sits between the hole cards and the five board slots, in one flow row.
        cardPanel.add(potLabel);
        for (int i=0; i<5; i++) {
            board[i] = new CardImage(wrap);
            cardPanel.add(board[i]);
        }

        // -- Login window.
        //
        Container loginPanel = new Panel();
        // Two rows of three cells: user, name field and login button; password, password field and
        // beep checkbox.
        loginPanel.setLayout(new GridLayout(2,3,2,2));
        loginPanel.add(new Label("User:"));
        loginPanel.add(uname);
        loginPanel.add(quitBtn);
        quitBtn.addActionListener(this);
        loginPanel.add(new Label("Password:"));
        loginPanel.add(pwd);
        // Shows '*' for each typed password character.
        pwd.setEchoChar('*');
        loginPanel.add(beepBtn);

        // -- Blank Panel to Divide West Side
        //
        Container westPanel = new Panel();
        westPanel.setLayout(new BorderLayout(3,3)); 
        add(westPanel, "West");

        Container leftPanel = new Panel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        leftPanel.setLayout(gbl);
        // Each component fills its own full-width row; weighty shares extra height in proportion,
        // 3 : 2 : 1 : 0.8 : 1 : 1.6. For example, the console gets 3/9.4, about 32 percent of the
        // spare height.
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.weightx = 1.0;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.weighty = 3.0;
        gbl.setConstraints(console, gbc2);
        leftPanel.add(console);
        gbc2.weighty = 2.0;
        gbl.setConstraints(chatbox, gbc2);
        leftPanel.add(chatbox);
        gbc2.weighty = 1.0;
        gbl.setConstraints(chatPanel, gbc2);
        leftPanel.add(chatPanel);
        gbc2.weighty = 0.8;
        gbl.setConstraints(handType, gbc2);
        leftPanel.add(handType);
        gbc2.weighty = 1.0;
        gbc2.insets = new Insets(1,1,1,1);
        gbl.setConstraints(cardPanel, gbc2);
        leftPanel.add(cardPanel);
        gbc2.weighty = 1.6;
        gbc2.insets = new Insets(2,2,2,2);
        gbl.setConstraints(buttonPanel, gbc2);
        leftPanel.add(buttonPanel);

        westPanel.add(leftPanel, "West");


        // -- Create panel to store player panels.
        //
        Container rightPanel = new Panel();
        add(rightPanel, "Center");
        // Twelve rows: ten seat panels, then the server chooser, then the login panel.
        rightPanel.setLayout(new GridLayout(12,1,1,2));
        for (int i=0; i<10; i++) {
            players[i] = new PlayerPanel(wrap, this);
            rightPanel.add(players[i]);
        }

        Container serverPanel = new Panel();
        serverPanel.add(new Label("Server: "));
        // The order of these entries matters: the selected index is added to 55000 to pick the
        // login port.
        game.add("Bots & Humans");
        game.add("Humans Heads-Up");
        game.add("Pokibrat Heads-Up");
        game.add("RotnBot Heads-Up");
        game.add("ArtBot2 Heads-Up");
        serverPanel.add(game);
        rightPanel.add(serverPanel);
        rightPanel.add(loginPanel);
        // Lays out the whole tree now that all children are added.
        validate();
        doLayout();

        // -- Intro
        //
        println("+--------------------------------+");
        println("|  Welcome to Poki Online v1.5.8 |");
        println("+--------------------------------+");
        println("| email: admin@pokerhost.example |");
        println("+--------------------------------+\n");
        println("\nNote: If this is your first time playing, choose a nickname and password, then click the login button.\n");
    }


    /**
     * Linear search of all ten seats by exact name; returns the first match, or -1 if none.
     */
    private int getPlayer(String name) {
        for (int i=0; i<10; i++) {
            if (players[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks the server for a player's face, but only while logged in and only for a name that is
     * seated.
     */
    public void requestFace(String playerName) {
        // -- Check that the player is in game.
        //
        int plr=-1;
        for (int i=0; i<10; i++) {
            if (players[i].getName().equals(playerName)) {
                plr = i; break;
            }
        }

        // Queued as type 46 followed by the name; run() sends it later.
        if (inGame && plr != -1) {
            ByteArray out = new ByteArray();
            out.append(46);                     // face request
            out.append(playerName);
            msgs.addElement(out);
        }
    }

    /**
     * Cycles this player's own face up or down, but only if the named player sits in this client's
     * own seat (POS).
     */
    public void changeFace(String playerName, boolean norm) {
        // -- Check that the player is in game.
        //
        int plr=-1;
        for (int i=0; i<10; i++) {
            if (players[i].getName().equals(playerName)) {
                plr = i; break;
            }
        }

        if (inGame && plr != -1 && plr==POS) {
            ByteArray out = new ByteArray();
            out.append(47);                     // face change
            // Direction code: 1 for the right arrow, -1 for the left.
            out.append(norm ? 1 : -1);
            msgs.addElement(out);
        }
    }

    /**
     * Queues a type-41 info request for the named player while logged in.
     */
    public void getInfo(final String playerName) {
        if (inGame) {
            ByteArray out = new ByteArray();
            out.append(41);                     // player info request
            out.append(playerName);
            msgs.addElement(out);
        }
    }

    /**
     * Queues a type-42 graph request while logged in, and points any open graph window at a
     * loading image until the reply arrives.
     */
    public void getGraph(final String playerName) {
        if (inGame) {
            ByteArray out = new ByteArray();
            out.append(42);                     // player graph request
            out.append(playerName);
            msgs.addElement(out);
        }
        if (graphWin!=null) { 
            graphWin.changeImage(wrap.loadImage("data/graphload.gif"));
            graphWin.setTitle("Loading Graph For: " + playerName + "....");
        }
    }

    /**
     * Shows a graph image named by the server (case 42 in run()). The first call creates the
     * window at 326 by 246; later calls swap the image into that same window.
     */
    public void showGraph(String title, final String filename) {
        Image im = wrap.loadImage(filename);
        if (graphWin==null) {
            graphWin = new ImageFrame(im, 326, 246, title);
        } else {
            // flush resets the image so its data is fetched again from its source when drawn,
            // rather than reusing earlier pixel data.
            im.flush();
            graphWin.changeImage(im);
        }
        graphWin.show();
        graphWin.setTitle(title);
    }

    // ------------------------------------------------------------------------
    // -- SEND CHAT                                                          --
    // -- Queues the typed chat line for the server.                         --
    // ------------------------------------------------------------------------

    final void sendChat() {
        // Empty lines are not sent; the field is cleared only after a line is queued as type 32.
        if (chat.getText().length()>0) {
            ByteArray out = new ByteArray();
            out.append(32);                     // chat message
            out.append(chat.getText());
            msgs.addElement(out);
            chat.setText("");
        }
    }

    // ------------------------------------------------------------------------
    // -- POT ODDS                                                           --
    // -- Returns the current pot odds for the player.                       --
    // ------------------------------------------------------------------------
 
    public double potOdds() {
        // Example: toCall 20, 10 already in, pot 50 gives callAmt 10 and 10/(50+10) = 0.1667. With
        // nothing to call and an empty pot the result is 0/0.0, which is NaN, and round() passes
        // it through.
        int callAmt = toCall - players[POS].getAmountIn();
        return (callAmt/(double)(pot+callAmt));
    }

    // ------------------------------------------------------------------------
    // -- GET BOARD                                                          --
    // -- Fetches the current board and returns it as a "Hand" object.       --
    // ------------------------------------------------------------------------

    public Hand getBoard() {
        // Empty slots, whose getCard is null, are skipped, so the size is 0 preflop, 3 on the
        // flop, 4 on the turn and 5 on the river.
        Hand b = new Hand();
        for (int i=0; i<5; i++) {
            if (board[i].getCard()!=null)
                b.addCard(board[i].getCard());
        }
        return b;
    }

    // ------------------------------------------------------------------------
    // -- ACTION LISTENER                                                    --
    // -- A player action has occured, send the action to the server.        --
    // ------------------------------------------------------------------------

    public void actionPerformed(ActionEvent e) {

        Object o = e.getSource();  
        // Filled by the in-game branches with a type code then a payload; in the login branch it
        // carries the login fields instead.
        ByteArray out = new ByteArray();
        
        // Handled before the inGame check, so the Chat button works whether or not the player is
        // logged in.
        if (o == chatBtn) {
            sendChat();
        }

        // -- Actions while logged in.
        //
        if (inGame) { 

            // The arrow icons only request a face change; the new face is shown when the server
            // answers with type 45.
            if (o == rarrow) {
                if (inGame) {
                    changeFace(name, true);
                }
                return;
            }

            if (o == larrow) {
                if (inGame) {
                    changeFace(name, false);
                }
                return;
            }


            // -- Evaluate Button
            //
            if (o==evalBtn) {

                // -- Make sure there are cards to evaluate.
                //
                if (h1p.getCard()==null) {
                    println("ERROR: You have no hand to evaluate!");
                    return;
                }

                // -- Evaluation needs at least the flop.
                //
                Hand cBoard = getBoard();
                // An empty board means preflop, so there is nothing to evaluate yet.
                if (cBoard.size()>0) { 

                    // Opponents still in: for example, 6 players with 2 folded and this player
                    // still in gives 6 - 2 - 1 = 3. That count is passed to handRank.
                    int plrsLeft = numPlayers-folded;
                    int amtToCall = toCall-players[POS].getAmountIn();
                                      
                    if (!players[POS].getFolded())
                        plrsLeft--;

                    StringBuffer strmsg = new StringBuffer();
                    strmsg.append("*******************************************\n");
                    strmsg.append("  POT ODDS = " + round(potOdds(),2) + "  ($" + amtToCall + "/$" + (pot+amtToCall) + ")\n");
                    strmsg.append("  STRENGTH = " + round(he.handRank(h1p.getCard(), h2p.getCard(), cBoard, plrsLeft),2) + "\n");

                    // -- Show potential only if we are not after the river.
                    //
                    if (cBoard.size()<5) { 
                        // Concatenation runs left to right, so ppot runs before getLastNPot reads
                        // the negative potential from that same call.
                        strmsg.append("  POTENTIAL = +" + 
                                round(hp.ppot(h1p.getCard(), h2p.getCard(), cBoard, wt, false),2) + " / -" + 
                                round(hp.getLastNPot(),2) + "\n");
                    }
                    strmsg.append("*******************************************");
                    println(strmsg.toString());

                } else {
                    println("Evaluation only works after the flop!");
                }
                return;
            }
            // -- Fold Button
            //
            if (o==foldBtn) { 
                // Type 30 is a player action; the int that follows is 0 for fold or check, 1 for
                // call and 2 for bet or raise. The server's echo (cases 0 to 2 in run()) updates
                // the table.
                out.append(30);                 // player action
                out.append(0);
                msgs.addElement(out);
                return;
            }
            // -- Call Button
            //
            if (o==callBtn) { 
                out.append(30);
                out.append(1);
                msgs.addElement(out);
                return;
            }
            // -- Raise Button
            //
            if (o==raiseBtn) { 
                out.append(30);
                out.append(2);
                msgs.addElement(out);
                return;
            }

            // -- Logout button.
            //
            if (o==quitBtn) {
                // There is no return here, but the later branches only match the emote icons, so
                // only the logout runs.
                quitGame();
            }

            // -- Chat Emotions.  
            //
            if (o==fishy) {
                out.append(40);                 // fish/shark emote
                out.append(0);
                msgs.addElement(out);
                return;
            }
            if (o==sharky) {
                out.append(40);
                out.append(1);
                msgs.addElement(out);
            }
            return;
        }

        // Reached only when not logged in: the same button acts as Login.
        if (o==quitBtn) {

            // -- The port is chosen by the selected server.
            //
            port = 55000 + game.getSelectedIndex();
            println("Connecting to " + wrap.getCodeBase().getHost() + ":" + port); 
            cp = new Client(wrap.getCodeBase().getHost(), port);
            if (cp.connect()) {
                println("Connected...");
            } else {
                println("Could not connect to server.");
                println("a) You cannot play from behind a firewall that blocks non-http ports.");
                println("b) Our poker server may be temporarily down. Try back later.");
                return;
            }

            // -- Send login info to server.
            //
            out.append(uname.getText());
            out.append(pwd.getText());
            out.append(version); 
            out.append(client_str); 
            int ret = Message.writeMessage(20, out, cp);

            println("Authenticating...");

            // -- We couldn't join after all (server is down).
            //
            if (ret == -1) {
                println("Connection Failure.\nThere is a problem with the server.");
                println("Please try back later, or e-mail <admin@pokerhost.example>");
                println("Because this really shouldn't happen. Let me know! Thanks.");
                cp.disconnect();
                return;
            }

            // -- Read in type.
            //
            int type = new Message().readMessage(cp);
            // Any reply other than 21 closes the connection, so the 22 and 23 branches below only
            // print the reason.
            if (type!=21) cp.disconnect();
            if (type==21) {
                println("Authorization Granted.");

                // inGame must be set before the thread starts, or run() would not send queued
                // messages.
                inGame = true;
                name = uname.getText();
                quitBtn.setLabel("Quit");
                println("Waiting for new game to start...\n   (this may take a minute or two).");
                // run() reads from here on, so this handler no longer reads the socket itself.
                new Thread(this).start();
                uname.setEnabled(false);
                pwd.setEnabled(false);
                return;
            }
            if (type==22) {
                println("Authorization Failed.");
                println("a) Your password or login may be incorrect.");
                println("b) Someone by that name is already in the game.");
                return;
            }
            if (type==23) {
                println("Error: Bad User Name.\n Your name should:");
                println("  a) be less than 10 characters long.");
                println("  b) consist of alphanumeric characters only.");
                return;
            }
        }
    }

    // ------------------------------------------------------------------------
    // -- READ INPUT                                                         --
    // -- Message handler.                                                   --
    // ------------------------------------------------------------------------

    public void run() {
        Message m = new Message();

        // Each pass sends at most one queued message, then either handles one incoming message or
        // sleeps 50 ms when no input is waiting. For example, three queued clicks with no incoming
        // traffic take about 150 ms to go out.
        while (cp!=null) {

            // -- Write method.
            //
            if (inGame && msgs.size()>0) {
                ByteArray msg = (ByteArray)msgs.elementAt(0);
                msgs.removeElementAt(0);
                // The first four bytes of the queued ByteArray are the type code and the rest is
                // the body, which matches the append order in the queuing methods.
                if (Message.writeMessage(msg.getInt(0), msg.getByteArray(4, msg.size()-4), cp) == -1) { 
                    if (cp!=null) cp.close(); 
                    cp=null;
                    if (inGame) {
                        quitGame();
                    }   
                } 
            }

            if (cp!=null && cp.unread()) {

                // -- Read in message type.
                //
                int type = m.readMessage(cp);
                // A failed read drops the connection; because -1 matches no case, the switch below
                // does nothing.
                if (type == -1) { 
                    if (cp!=null) cp.close(); 
                    cp=null;
                    if (inGame) {
                        quitGame();
                    }   
                }

                ByteArray in = m.getMessageData();

                switch (type) {

                            //------------------
                            // FOLD
                            //------------------

                    case 0: {
                        int plr_id = in.readInt();

                        // Actions from any seat other than the one the server last asked to act
                        // (type 57) are ignored. When nextToAct is -1, as at the start or after a
                        // new board, every seat is accepted.
                        if (plr_id != nextToAct && nextToAct != -1) break;

                        players[plr_id].fold();
                        selectNextToAct(plr_id);
                        // The fold count feeds the opponent count in the evaluation.
                        folded++;
                        break;
                    }

                            //------------------
                            // CHECK / CALL
                            //------------------

                    case 1: {
                        int plr_id = in.readInt();
                        // amnt is the amount paid, and 0 means a check. upToCall(0) only refreshes
                        // the button labels.
                        int amnt = in.readInt();

                        if (plr_id != nextToAct && nextToAct != -1) break;

                        // -- Check.
                        //
                        if (amnt==0) {
                            players[plr_id].check();
                        // -- Call.
                        } else {
                            // amnt is the chip amount for this action; it goes to the pot in
                            // either case.
                            players[plr_id].call(amnt);
                        }
                        payPot(amnt);
                        upToCall(0);
                        selectNextToAct(plr_id);
                        break;
                    }

                            //------------------
                            // RAISE
                            //------------------

                    case 2: {
                        int plr_id = in.readInt();
                        int amnt = in.readInt();
                        if (plr_id != nextToAct && nextToAct != -1) break;
                        // The first wager of a betting round is shown as a bet, and later ones as
                        // raises over bet_size.
                        if (num_raises==0) { 
                            players[plr_id].bet(amnt);
                        } else {
                            players[plr_id].raise(bet_size, amnt);
                        }
                        payPot(amnt);
                        // Each bet or raise lifts the amount every player must match by one
                        // bet_size. For example, with bet_size 10, one bet then one raise take
                        // toCall from 0 to 20.
                        upToCall(bet_size);
                        selectNextToAct(plr_id);
                        num_raises++;
                        break;
                    }

                            //------------------
                            // BLIND
                            //------------------

                    case 3: {
                        int plr_id = in.readInt();
                        int amnt = in.readInt();
                        if (plr_id != nextToAct && nextToAct != -1) break;
                        players[plr_id].blind(amnt);
                        payPot(amnt);
                        // Only a full-size blind counts as the opening bet. For example, with
                        // bet_size 10, a 5 blind only adds to the pot, while a 10 blind sets
                        // toCall up by 10 and counts as one raise.
                        if (amnt==bet_size) {
                            upToCall(amnt);
                            num_raises++;
                        }
                        selectNextToAct(plr_id);
                        break;
                    }

                            //------------------
                            // ERROR, ETC.
                            //------------------
 
                    case 11: {
                        // The server ends the session: the connection is dropped here, and
                        // quitGame sees cp is null and only resets the UI.
                        println("GOODBYE");
                        if (cp!=null) cp.close(); 
                        cp=null;
                        if (inGame) {
                            quitGame();
                        }   
                        break;
                    }

                            //------------------
                            // GRAPH METHODS
                            //------------------

                    case 42: {
                        // Both strings are passed in the order read: the window title first, then
                        // the image file name.
                        showGraph(in.readString(), in.readString());
                        break;
                    }
                    case 43: {
                        println(in.readString());
                        break;
                    }

                            //------------------
                            // FACE CHANGE
                            //------------------

                    case 45: {
                        // The body is the player name then the face number. Any exception,
                        // including an unknown name giving index -1, is ignored so the loop keeps
                        // running.
                        try {
                            String name = in.readString();
                            int plrIndex = getPlayer(name);
                            int faceNum = in.readInt();
                            players[plrIndex].setFace(faceNum);
                            if (plrIndex==POS) { 
                                face.setImage("data/faces/p" + faceNum + ".gif");
                            }
                        } catch (Exception e) {}
                        break;
                    }

                            //------------------
                            // NEW GAME
                            //------------------

                    case 50: {
                        // Body order: bet size, player count, button seat, own seat, game number,
                        // then a name, bankroll and face number for each seated player. Reads must
                        // follow that order.
                        folded = 0;
                        bet_size = in.readInt();
                        numPlayers = in.readInt();
                        button = in.readInt();
                        POS = in.readInt();
                        int gameNum = in.readInt();
                        curPlr = button;

                        // -- Game Intro
                        //
                        println("\n-------- NEW GAME [" + gameNum + "]--------");

                        // -- Intitialize players.
                        //
                        for (int i=0; i<10; i++) { 
                            // Seats at or beyond the player count are blanked; seats below it are
                            // filled from the message.
                            if (i>=numPlayers) {
                                players[i].clear();
                                players[i].clearCards(); 
                                players[i].deselect();  
                                players[i].unButton();
                            } else {
                                players[i].setName(in.readString());
                                players[i].setBankRoll(in.readInt()); 
                                players[i].setAmountIn(0);
                                players[i].clearCards();
                                players[i].unButton();
                                int faceNum = in.readInt();
    						    players[i].setFace(faceNum);
                                if (i==POS) {
                                    face.setImage("data/faces/p" + faceNum + ".gif");
                                }
                            }
                        }

                        // -- Set the button.
                        //
                        players[button].makeButton(); 

                        // -- Clear the Board.
                        //
                        for (int j=0; j<5; j++) {
                            board[j].backCard();
                        }

                        h1p.backCard();
                        h2p.backCard();
                        // Call amount and pot start at zero for each game; the hand label is
                        // blanked until the flop.
                        toCall = 0;
                        pot = 0;
                        reportHand(null);
                        break;
                    }

                            //------------------
                            // CARDS/PRIV. INFO
                            //------------------

                    case 51: {
                        int pos = in.readInt();
                        // Cards are read with 1-based getCard indices. Every player's cards that
                        // arrive are printed, but only the own seat's cards go into the hole-card
                        // images.
                        Hand cards = new Hand(in.readString());
                        players[pos].setCards(cards.getCard(1), cards.getCard(2));

                        // -- Report (After Everyone Gets Cards).
                        //
                        println("     " + players[pos].getName() + ":  " + cards.toString());
                        if (pos==POS) {
                            h1p.setCard(cards.getCard(1));
                            h2p.setCard(cards.getCard(2));
                        }
                        break;
                    }

                            //------------------
                            // NEW BOARD
                            //------------------

                    case 52: {
                        // Round 0 starts the first betting round without board cards; rounds 1, 2
                        // and 3 are the flop, turn and river. The board string holds every board
                        // card so far, so the turn takes its fourth card and the river its fifth.
                        int round = in.readInt();
                        Hand cards = new Hand(in.readString());
                        // Each betting round starts with no bets, so the first wager is shown as a
                        // bet again.
                        num_raises = 0;

                        for (int j=0; j<numPlayers; j++) {
                            players[j].setAction(" ");
                            players[j].deselect();
                        }

                        if (round!=0) reportHand(cards);
                        if (round==1) {
                            board[0].setCard(cards.getCard(1));
                            board[1].setCard(cards.getCard(2));
                            board[2].setCard(cards.getCard(3));
                            upToCall(0);
                        } else if (round==2) {
                            // The bet size doubles from the turn onward, for example 10 to 20, and
                            // stays doubled on the river.
                            bet_size*=2;
                            board[3].setCard(cards.getCard(4));
                            upToCall(0);
                        } else if (round==3) {
                            board[4].setCard(cards.getCard(5));
                            upToCall(0);
                        }
                        // Clearing nextToAct lets the first action of the round come from any
                        // seat; the highlight goes to the first unfolded seat after the button.
                        nextToAct = -1;
                        selectNextToAct(button);
                        break;
                    }

                            //------------------
                            // END GAME
                            //------------------

                    case 53: {
                        // Only disables the action buttons; seat, board and pot displays stay
                        // until the next new-game message.
                        foldBtn.setEnabled(false);
                        callBtn.setEnabled(false);
                        raiseBtn.setEnabled(false);
                        break;
                    }

                            //------------------
                            // CHAT
                            //------------------

                    case 54: {
                        String chatStr = in.readString();
                        println_chat(chatStr);
                        break;
                    }

                            //------------------
                            // REQUEST ACTION
                            //------------------

                    case 57: {
                        // The seat the server asks to act next; the cases above accept actions
                        // only from this seat until a new board resets it.
                        nextToAct = in.readInt();
                        int time = in.readInt();
                        break;
                    }

                            //------------------
                            // PING
                            //------------------

                    case 60: {
                        // The pong (type 61) is written straight to the socket, not queued behind
                        // pending messages.
                        Message.writeMessage(61, cp);
                        if (beepBtn.getState()) {
                            Toolkit.getDefaultToolkit().beep();    
                            Toolkit.getDefaultToolkit().beep();    
                            Toolkit.getDefaultToolkit().beep();    
                        }
                        break;
                    }
                }

            // -- Do nothing.
            //
            } else {
                try {
                    // Idle wait so the loop does not spin while nothing can be read.
                    Thread.sleep(50);
                } catch (InterruptedException e) {}
            }
        }
    }

    // ------------------------------------------------------------------------
    // -- REPORT HAND                                                        --
    // -- Shows the name of the player's hand with the given board.          --
    // ------------------------------------------------------------------------

    private void reportHand(Hand b) {
        // Shows the name of this player's best hand from the board plus both hole cards.
        if (b!=null && h1p.getCard()!=null) { 
            // Combines the board with this player's hole cards. A null board, or no hole cards (as
            // when joining mid-hand), blanks the label.
            Hand holecards = new Hand(b);
            holecards.addCard(h1p.getCard());
            holecards.addCard(h2p.getCard());
            String evl = HandEvaluator.nameHand(holecards);
            handType.setText("     Hand: " + evl);
        } else { 
            handType.setText(" ");
        }

    }

    // ------------------------------------------------------------------------
    // -- UPDATE TO CALL   
    // -- Update the action buttons.                                         --
    // ------------------------------------------------------------------------

    private void upToCall(int m) { toCall+=m;
        // Example: toCall 20 with 10 already in shows "Call $10". With nothing owed the buttons
        // read Check and Bet, or Check and Raise once a wager has been made this round.
        int call_amt = toCall-players[POS].getAmountIn();
        if (call_amt==0) { 
            callBtn.setLabel("Check");
            if (num_raises==0) {
                raiseBtn.setLabel("Bet");
            } else {
                raiseBtn.setLabel("Raise");
            }    
        } else { 
            callBtn.setLabel("Call $" + call_amt); 
            raiseBtn.setLabel("Raise"); 
        }
        buttonPanel.doLayout();
        repaint();
    }

    // ------------------------------------------------------------------------
    // -- pay pot                                                            --
    // -- Updates the display pot as money is thrown in.                     --
    // ------------------------------------------------------------------------

    private void payPot(int m) {
        // Adds the amount paid to the pot and shows the new total.
        pot+=m;
        potLabel.setText("Pot: $" + pot);
    }

    // ------------------------------------------------------------------------
    // -- PRINTLN   
    // -- Prints a message in the console.                                   --
    // ------------------------------------------------------------------------

    public void println(String m) { 
        // Empty strings are ignored, so the last-character check below never sees an empty string.
        if (m.length()==0) { 
            return; 
        }
        // Keeps the console bounded: once past 10000 characters, the oldest 1000 are dropped
        // before appending.
        if (console.getText().length()>10000) {
            console.replaceRange("", 0, 1000);
        }
        // Each line is written with a leading newline, so one trailing newline is removed to avoid
        // a doubled gap.
        if (m.charAt(m.length()-1)=='\n') {
            m = m.substring(0, m.length()-1);
        }
        console.append("\n" + m);
        // Moving the caret to the end scrolls the console to the newest line.
        console.setCaretPosition(console.getText().length());    
    }

    // ------------------------------------------------------------------------
    // -- PRINTLN_CHAT   
    // -- Prints a message in the chat box.                                  --
    // ------------------------------------------------------------------------

    public void println_chat(String m) { 
        // Same trimming and caret handling as println, applied to the chat box.
        if (m.length()==0) { 
            return; 
        }
        if (chatbox.getText().length()>10000) {
            chatbox.replaceRange("", 0, 1000);
        }
        if (m.charAt(m.length()-1)=='\n') {
            m = m.substring(0, m.length()-1);
        }
        chatbox.append("\n" + m);
        chatbox.setCaretPosition(chatbox.getText().length());    
    }

    // ------------------------------------------------------------------------
    // -- SELECT NEXT TO ACT                   
    // -- Highlights the next player still in the hand.                      --
    // ------------------------------------------------------------------------

    private void selectNextToAct(int plr) {
        players[plr].deselect();
        // Walks the seats in a circle from the seat after plr, wrapping at numPlayers and skipping
        // folded seats. For example, with 4 players and plr 3 the search starts at seat 0, and
        // moves to seat 1 if seat 0 has folded.
        int nextPlr = plr+1;
        if (nextPlr>=numPlayers) nextPlr=0;

        // -- Skip any players who've folded.
        //
        while (players[nextPlr].getFolded()) {
            if (++nextPlr>=numPlayers) nextPlr=0;
        }
    
        // -- Select the player.
        //
        players[nextPlr].select();
        curPlr = nextPlr;
        setButtons();
    }

    // ------------------------------------------------------------------------
    // -- SET BUTTONS    
    // -- Enables the action buttons unless the player has folded.           --
    // ------------------------------------------------------------------------

    private void setButtons() {
        // The buttons follow only whether the own seat has folded, not whose turn it is; the turn
        // is shown by the arrow and the beep.
        foldBtn.setEnabled(!players[POS].getFolded());
        callBtn.setEnabled(!players[POS].getFolded());
        raiseBtn.setEnabled(!players[POS].getFolded());
        buttonPanel.repaint();
        arrow.setVisible(curPlr == POS);
        if (curPlr == POS && beepBtn.getState()) {
            Toolkit.getDefaultToolkit().beep();    
        }
    }

    // ------------------------------------------------------------------------
    // -- STOP 
    // -- Logs off if still in a game.                                       --
    // ------------------------------------------------------------------------

    public void stop() {
        // Logs off only if still logged in.
        if (inGame) {
            quitGame();
        }
    }

    // ------------------------------------------------------------------------
    // -- ROUND                                                              --
    // -- Rounds a value to the given number of decimal places.              --
    // ------------------------------------------------------------------------

    public static double round(double d, int places) {
        if (Double.isNaN(d)) {
            return d;
        }
        // factor is 10 to the power places; for example, round(0.16667, 2) computes
        // Math.round(16.667) = 17, then 17/100 = 0.17.
        double factor = 1.0;
        for (int i=0; i<places; i++) {
            factor *= 10.0;
        }
        return Math.round(d*factor)/factor;
    }


    // ------------------------------------------------------------------------
    // -- QUIT GAME                                                          --
    // -- Logs the player off the server and out of a game of poker.         --
    // ------------------------------------------------------------------------

    public void quitGame() {
        // Cleared first, so the run() handlers that test inGame do not call quitGame again.
        inGame = false;
        println("You are now logged off.");
        try {
            if (cp!=null) { 
                // Type 33 tells the server the player is leaving before the socket is closed.
                Message.writeMessage(33, cp);   // quit
            }
            cp.close(); 
            // A null cp ends the run() loop on its next check.
            cp=null;
        } catch (Exception e) {}
        quitBtn.setLabel("Login");
        uname.setEnabled(true);
        pwd.setEnabled(true);
        repaint();
        // The board, hole cards and seats are reset below, so the table is blank until the next
        // login.
        foldBtn.setEnabled(false);
        callBtn.setEnabled(false);
        raiseBtn.setEnabled(false);

        // -- Initialize players.
        //
        for (int i=0; i<10; i++) { 
            players[i].clear(); 
            players[i].clearCards(); 
            players[i].deselect();  
        }

            // -- Clear the Board.
            //
        for (int j=0; j<5; j++) {
            board[j].backCard();
        }
        h1p.backCard();
        h2p.backCard();
    }
}
