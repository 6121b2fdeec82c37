package poker;

/**
 * Names and ranks the best five-card hand among a hand's cards, and measures the strength of two
 * hole cards on a board.
 */
public class HandEvaluator {
   public static final String[] NAMES = {"High Card", "Pair", "Two Pair", "Three of a Kind",
      "Straight", "Flush", "Full House", "Four of a Kind", "Straight Flush"};
   
   public static String nameHand(Hand h) {
      return NAMES[rankHand(h) >> 20];
   }
   
   /**
    * The value of the best five-card hand among h's cards: a higher value is a better hand and
    * equal values tie. The category (0 high card to 8 straight flush) is the top four bits, then
    * the ranks that break ties, kickers included, four bits each, highest first.
    */
   public static int rankHand(Hand h) {
      int[] cards = new int[h.size()];
      for (int i = 0; i < cards.length; i++)
         cards[i] = h.getCard(i+1).getIndex();
      return rank(cards, cards.length);
   }
   
   // the same as rankHand for the first n card indexes of cards
   public static int rank(int[] cards, int n) {
      int[] count = new int[13];
      int[] suits = new int[4];
      int all = 0;
      for (int i = 0; i < n; i++) {
         int r = cards[i] % 13;
         count[r]++;
         suits[cards[i] / 13] |= 1 << r;
         all |= 1 << r;
      }
      int flush = 0;
      for (int s = 0; s < 4; s++)
         if (Integer.bitCount(suits[s]) >= 5) flush = suits[s];
      if (straight(flush) >= 0)
         return value(8 << 4 | straight(flush), 2, 0, 0);
      int quad = -1, trip = -1, pair = -1, pair2 = -1;
      for (int r = 12; r >= 0; r--) {
         if (count[r] == 4 && quad < 0) quad = r;
         else if (count[r] >= 3 && trip < 0) trip = r;
         else if (count[r] >= 2 && pair < 0) pair = r;
         else if (count[r] >= 2 && pair2 < 0) pair2 = r;
      }
      if (quad >= 0)
         return value(7 << 4 | quad, 2, all & ~(1 << quad), 1);
      if (trip >= 0 && pair >= 0)
         return value((6 << 4 | trip) << 4 | pair, 3, 0, 0);
      if (flush != 0)
         return value(5, 1, flush, 5);
      if (straight(all) >= 0)
         return value(4 << 4 | straight(all), 2, 0, 0);
      if (trip >= 0)
         return value(3 << 4 | trip, 2, all & ~(1 << trip), 2);
      if (pair2 >= 0)
         return value((2 << 4 | pair) << 4 | pair2, 3, all & ~(1 << pair | 1 << pair2), 1);
      if (pair >= 0)
         return value(1 << 4 | pair, 2, all & ~(1 << pair), 3);
      return value(0, 1, all, 5);
   }
   
   // the top rank of the highest straight in a set of rank bits, the ace also playing low; -1 if none
   private static int straight(int ranks) {
      int m = ranks << 1 | (ranks >> 12 & 1);
      for (int hi = 12; hi >= 3; hi--)
         if ((m >> (hi-3) & 31) == 31)
            return hi;
      return -1;
   }
   
   // v holds the first nibbles; the highest kickers ranks of mask follow, then zeros to six nibbles
   private static int value(int v, int nibbles, int mask, int kickers) {
      for (int r = 12; r >= 0 && kickers > 0; r--) {
         if ((mask & 1 << r) != 0) {
            v = v << 4 | r;
            nibbles++;
            kickers--;
         }
      }
      return v << 4*(6-nibbles);
   }
   
   /**
    * Lays the board's card indexes at the start of ours and theirs, and the hole cards c1 and c2
    * after the board in ours. Returns the set of those cards, a bit for each card index.
    */
   public static long lay(Card c1, Card c2, Hand board, int[] ours, int[] theirs) {
      int n = board.size();
      long seen = 0;
      for (int i = 0; i < n; i++) {
         ours[i] = theirs[i] = board.getCard(i+1).getIndex();
         seen |= 1L << ours[i];
      }
      ours[n] = c1.getIndex();
      ours[n+1] = c2.getIndex();
      return seen | 1L << ours[n] | 1L << ours[n+1];
   }
   
   /**
    * The strength of hole cards c1 and c2 on board: over every two-card holding an opponent could
    * hold from the cards not seen, the share that our best hand beats, a tie counting half, raised
    * to the power of the number of opponents.
    */
   public static double handRank(Card c1, Card c2, Hand board, int opponents) {
      int n = board.size();
      int[] ours = new int[n+2], theirs = new int[n+2];
      long seen = lay(c1, c2, board, ours, theirs);
      int ourRank = rank(ours, n+2);
      double won = 0, total = 0;
      for (int a = 0; a < 52; a++) {
         for (int b = a+1; b < 52; b++) {
            if ((seen & (1L << a | 1L << b)) != 0)
               continue;
            theirs[n] = a;
            theirs[n+1] = b;
            int r = rank(theirs, n+2);
            won += ourRank > r ? 1 : ourRank == r ? 0.5 : 0;
            total++;
         }
      }
      return Math.pow(won / total, opponents);
   }
}
