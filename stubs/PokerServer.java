/*
 * STAND-IN for the poker game server, a host this project doesn't have. It is not the real
 * server: a plain table on each of the ports 55000 to 55004 that speaks the client's messages
 * (see the README) from its own state, so that every client job can be played on this machine.
 * 55000 seats humans with bots (bots fill the table to four players), 55001 two humans, and
 * 55002 to 55004 one human heads-up against one bot. Bots always check or call.
 *
 * Start it from the checkout, after the build: java -cp target/classes stubs/PokerServer.java
 */
import com.obverio.network.Message;
import com.obverio.network.Portal;
import com.obverio.network.Server;
import com.obverio.network.ServerListener;
import com.obverio.util.ByteArray;
import com.obverio.util.Randomizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import poker.Card;
import poker.Hand;
import poker.HandEvaluator;

public class PokerServer {
   static final int NONE = -100, TIMEOUT = -200, BET = 10, SECONDS = 30;
   // every player that has logged in, bots too, by name; kept while the server runs
   static final Map<String, Record> records = new HashMap<>();
   static int faces = 0, botCount = 0;

   public static void main(String[] args) {
      while (new File("data/faces/p" + faces + ".gif").exists())
         faces++;
      faces = Math.max(faces, 1);
      for (int i = 0; i < 5; i++) {
         Table t = new Table(55000 + i, i == 0 ? 10 : i == 1 ? 2 : 1, i == 0 ? 4 : i == 1 ? 0 : 2);
         new Server(t.port).listen(t);
         new Thread(t, "table " + t.port).start();
         log("table " + t.port + " listening");
      }
   }

   static class Record {
      String name, password, client = "", address = "";
      int hands, bankroll, face;
      boolean online;
      double rate() {
         return hands == 0 ? 0 : bankroll / (double) BET / hands;
      }
   }

   static class Player {
      final Record rec;
      final Portal portal; // null for a bot
      volatile int queued = NONE;
      volatile boolean gone;
      boolean inHand;
      int put;
      Card c1, c2;
      Player(Record rec, Portal portal) {
         this.rec = rec;
         this.portal = portal;
      }
   }

   static void log(String s) {
      System.out.println(s);
   }

   static void pause(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }

   static ByteArray data(Object... parts) {
      ByteArray b = new ByteArray();
      for (Object o : parts) {
         if (o instanceof Integer)
            b.append(((Integer) o).intValue());
         else
            b.append(o.toString());
      }
      return b;
   }

   static void send(Player p, int type, Object... parts) {
      post(p, type, data(parts));
   }

   // writes to a human still here; a failed write marks it gone
   static void post(Player p, int type, ByteArray b) {
      if (p.portal != null && !p.gone && Message.writeMessage(type, b, p.portal) == -1)
         p.gone = true;
   }

   static Record find(String name) {
      synchronized (records) {
         return records.get(name);
      }
   }

   static class Table implements ServerListener, Runnable {
      final int port, maxHumans, fillTo;
      final List<Player> humans = new ArrayList<>(), bots = new ArrayList<>();
      List<Player> seats = new ArrayList<>();
      int button = -1, gameNum = 0;
      final Randomizer rnd = new Randomizer();

      Table(int port, int maxHumans, int fillTo) {
         this.port = port;
         this.maxHumans = maxHumans;
         this.fillTo = fillTo;
      }

      public void badConnection() {
         log(port + ": bad connection");
      }

      public void newConnection(Portal portal) {
         log(port + ": connection from " + portal.getAddress());
         Player p = login(portal);
         if (p == null) {
            portal.close();
            return;
         }
         Message m = new Message();
         while (!p.gone) {
            if (!p.portal.unread()) {
               pause(20);
               continue;
            }
            int type = m.readMessage(p.portal);
            ByteArray d = m.getMessageData();
            String name = p.rec.name;
            if (type == -1 || type == 33) {
               log(port + ": " + name + " quits");
               p.gone = true;
            } else if (type == 30) {
               int a = d.readInt();
               p.queued = a == -1 ? NONE : a;
               log(port + ": " + name + " sends action " + a);
            } else if (type == 32) {
               toTable(humans(), 54, name + ": " + d.readString());
            } else if (type == 40) {
               rankings(p, d.readInt());
            } else if (type == 41 || type == 42 || type == 46) {
               String who = d.readString();
               Record r = find(who);
               log(port + ": " + name + " asks (" + type + ") for " + who);
               if (r == null)
                  send(p, 43, "There is no player named " + who + ".");
               else if (type == 41)
                  info(p, r);
               else if (type == 42)
                  send(p, 42, r.name, "data/graph.gif", r.client, r.address, r.hands, r.bankroll);
               else
                  send(p, 45, r.name, r.face);
            } else if (type == 47) {
               p.rec.face = (p.rec.face + (d.readInt() > 0 ? 1 : -1) + faces) % faces;
               log(port + ": " + name + " takes face " + p.rec.face);
               toTable(humans(), 45, name, p.rec.face);
            } else if (type == 61) {
               log(port + ": " + name + " answers the ping");
            }
         }
         leave(p);
      }

      Player login(Portal portal) {
         for (int i = 0; i < 2500 && !portal.unread(); i++)
            pause(20);
         Message m = new Message();
         if (!portal.unread() || m.readMessage(portal) != 20)
            return null;
         ByteArray d = m.getMessageData();
         String name = d.readString(), password = d.readString();
         d.readInt();
         String client = d.readString();
         int answer = 21;
         Record r;
         synchronized (records) {
            r = records.get(name);
            if (!name.matches("[A-Za-z0-9]{1,9}"))
               answer = 23;
            else if (r != null && (r.online || !r.password.equals(password)))
               answer = 22;
            else {
               if (r == null) {
                  r = new Record();
                  r.name = name;
                  r.password = password;
                  records.put(name, r);
               }
               r.online = true;
               r.client = client;
               r.address = portal.getAddress();
            }
         }
         Message.writeMessage(answer, portal);
         log(port + ": login " + name + (answer == 21 ? " granted" : answer == 22 ? " refused" : ": bad name"));
         if (answer != 21)
            return null;
         Player p = new Player(r, portal);
         synchronized (this) {
            humans.add(p);
         }
         toTable(humans(), 54, "*** " + name + " joins the table");
         return p;
      }

      void leave(Player p) {
         p.gone = true;
         synchronized (this) {
            humans.remove(p);
         }
         p.rec.online = false;
         p.portal.close();
         toTable(humans(), 54, "*** " + p.rec.name + " leaves the table");
      }

      synchronized List<Player> humans() {
         return new ArrayList<>(humans);
      }

      void toTable(List<Player> players, int type, Object... parts) {
         for (Player p : players)
            send(p, type, parts);
      }

      void toSeats(int type, Object... parts) {
         toTable(seats, type, parts);
      }

      void rankings(Player p, int kind) {
         List<Record> all;
         synchronized (records) {
            all = new ArrayList<>(records.values());
         }
         log(port + ": " + p.rec.name + " asks for rankings " + kind);
         if (kind == 0) {
            all.sort(Comparator.comparingDouble(Record::rate).reversed());
            send(p, 43, "Top ten sharks (small bets a hand):");
            for (int i = 0; i < Math.min(10, all.size()); i++)
               send(p, 43, line(i, all.get(i), all.get(i).rate()));
            send(p, 43, "Top ten fish (small bets a hand):");
            for (int i = 0; i < Math.min(10, all.size()); i++)
               send(p, 43, line(i, all.get(all.size() - 1 - i), all.get(all.size() - 1 - i).rate()));
         } else {
            all.sort(Comparator.comparingInt((Record r) -> r.bankroll).reversed());
            send(p, 43, "Top ten long-term sharks (bankroll):");
            for (int i = 0; i < Math.min(10, all.size()); i++)
               send(p, 43, line(i, all.get(i), all.get(i).bankroll));
         }
      }

      static String line(int i, Record r, double value) {
         return String.format("%3d. %-10s %9.3f", i + 1, r.name, value);
      }

      void info(Player p, Record r) {
         send(p, 43, "Player " + r.name + (r.online ? " (playing)" : ""));
         send(p, 43, "  Hands played: " + r.hands);
         send(p, 43, "  Bankroll: $" + r.bankroll);
         send(p, 43, "  Face: " + r.face);
         send(p, 43, "  Client: " + r.client);
         send(p, 43, "  Address: " + r.address);
      }

      public void run() {
         while (true) {
            pause(3000);
            synchronized (this) {
               seats = new ArrayList<>();
               for (Player h : humans)
                  if (seats.size() < maxHumans)
                     seats.add(h);
               for (int i = 0; !seats.isEmpty() && seats.size() < fillTo; i++) {
                  if (i == bots.size())
                     bots.add(newBot());
                  seats.add(bots.get(i));
               }
            }
            if (seats.size() >= 2)
               playHand();
         }
      }

      Player newBot() {
         Record r = new Record();
         synchronized (records) {
            r.name = "Bot" + (++botCount);
            r.online = true;
            r.client = "stand-in bot";
            r.address = "localhost";
            records.put(r.name, r);
         }
         return new Player(r, null);
      }

      int live() {
         int n = 0;
         for (Player p : seats)
            if (p.inHand)
               n++;
         return n;
      }

      void playHand() {
         int n = seats.size();
         button = (button + 1) % n;
         gameNum++;
         StringBuffer names = new StringBuffer();
         ByteArray records = new ByteArray();
         for (Player p : seats) {
            p.inHand = true;
            p.put = 0;
            names.append(" ").append(p.rec.name);
            records.append(data(p.rec.name, p.rec.bankroll, p.rec.face));
         }
         log(port + ": hand " + gameNum + ", button " + button + ":" + names);
         for (int i = 0; i < n; i++) {
            ByteArray b = data(BET, n, button, i, gameNum);
            b.append(records);
            post(seats.get(i), 50, b);
         }
         int[] deck = new int[52];
         for (int i = 0; i < 52; i++)
            deck[i] = i;
         for (int i = 51; i > 0; i--) {
            int j = rnd.randInt(i + 1), t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
         }
         int next = 0;
         Hand board = new Hand();
         for (int round = 0; round < 4 && live() > 1; round++) {
            for (int c = 0; c < (round == 1 ? 3 : round > 1 ? 1 : 0); c++)
               board.addCard(card(deck[next++]));
            toSeats(52, round, board.toString());
            for (Player p : seats)
               p.queued = NONE;
            int[] in = new int[n];
            int high = 0, bets = 0, first = (button + 1) % n;
            if (round == 0) {
               blind(in, (button + 1) % n, BET / 2);
               blind(in, (button + 2) % n, BET);
               high = BET;
               bets = 1;
               for (int i = 0; i < n; i++) {
                  Player p = seats.get(i);
                  p.c1 = card(deck[next++]);
                  p.c2 = card(deck[next++]);
                  send(p, 51, i, p.c1 + " " + p.c2);
               }
               first = (button + 3) % n;
            }
            bettingRound(in, high, bets, first, round < 2 ? BET : 2 * BET);
         }
         showdown(board);
      }

      static Card card(int index) {
         return new Card(index % 13, index / 13);
      }

      void blind(int[] in, int seat, int amount) {
         in[seat] += amount;
         seats.get(seat).put += amount;
         toSeats(3, seat, amount);
      }

      void bettingRound(int[] in, int high, int bets, int s, int bet) {
         int n = seats.size();
         boolean[] owes = new boolean[n];
         java.util.Arrays.fill(owes, true);
         while (live() > 1) {
            int k = 0;
            while (k < n && !(seats.get(s).inHand && owes[s])) {
               s = (s + 1) % n;
               k++;
            }
            if (k == n)
               break;
            Player p = seats.get(s);
            toSeats(57, s, SECONDS);
            int a = action(p), cost = high - in[s];
            if (a == 2 && bets >= 4 || a == 0 && cost == 0)
               a = 1;
            if (a == 0 || a == TIMEOUT) {
               p.inHand = false;
               toSeats(0, s);
               log(port + ": " + p.rec.name + " folds");
               if (a == TIMEOUT) {
                  send(p, 11);
                  p.gone = true;
                  log(port + ": " + p.rec.name + " timed out and is dropped");
               }
            } else if (a == 2) {
               high += bet;
               bets++;
               int amount = high - in[s];
               in[s] += amount;
               p.put += amount;
               toSeats(2, s, amount);
               java.util.Arrays.fill(owes, true);
               log(port + ": " + p.rec.name + (bets == 1 ? " bets " : " raises, putting in ") + amount);
            } else {
               in[s] += cost;
               p.put += cost;
               toSeats(1, s, cost);
               log(port + ": " + p.rec.name + (cost == 0 ? " checks" : " calls " + cost));
            }
            owes[s] = false;
            s = (s + 1) % n;
         }
      }

      int action(Player p) {
         if (p.portal == null) {
            pause(700);
            return 1;
         }
         long start = System.currentTimeMillis();
         boolean pinged = false;
         while (!p.gone) {
            int a = p.queued;
            if (a != NONE) {
               p.queued = NONE;
               return a;
            }
            long t = System.currentTimeMillis() - start;
            if (!pinged && t >= 10000) {
               pinged = true;
               send(p, 60);
               log(port + ": ping " + p.rec.name);
            }
            if (t >= SECONDS * 1000)
               return TIMEOUT;
            pause(50);
         }
         return 0;
      }

      void showdown(Hand board) {
         int n = seats.size(), best = -1, pot = 0;
         boolean shown = live() > 1;
         int[] value = new int[n];
         for (int i = 0; i < n; i++) {
            Player p = seats.get(i);
            pot += p.put;
            if (!p.inHand)
               continue;
            Hand h = new Hand(board);
            h.addCard(p.c1);
            h.addCard(p.c2);
            value[i] = HandEvaluator.rankHand(h);
            best = Math.max(best, value[i]);
            if (shown)
               toSeats(51, i, p.c1 + " " + p.c2);
         }
         List<Integer> winners = new ArrayList<>();
         for (int i = 0; i < n; i++)
            if (seats.get(i).inHand && value[i] == best)
               winners.add(i);
         ByteArray b = data(winners.size());
         for (int w = 0; w < winners.size(); w++) {
            int seat = winners.get(w), won = pot / winners.size() + (w == 0 ? pot % winners.size() : 0);
            b.append(seat);
            b.append(won);
            seats.get(seat).rec.bankroll += won;
            log(port + ": " + seats.get(seat).rec.name + " wins " + won);
         }
         for (Player p : seats) {
            p.rec.hands++;
            p.rec.bankroll -= p.put;
            post(p, 53, b);
         }
      }
   }
}
