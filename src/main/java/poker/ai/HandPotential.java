package poker.ai;

import poker.Card;
import poker.Hand;
import poker.HandEvaluator;
import poker.ai.model.WeightTable;

/**
 * Hand potential: how likely the cards still to come turn a hand now behind into one ahead
 * (positive potential), or one now ahead into one behind (negative potential).
 */
public class HandPotential {
   private static final int AHEAD = 0, TIED = 1, BEHIND = 2;
   private double npot = 0;
   
   /**
    * Returns the positive potential of hole cards c1 and c2 on board and keeps the negative one
    * for getLastNPot: over every opponent holding, weighted by wt, and every way the rest of the
    * board can fall, the chance that a hand now behind ends ahead (or now ahead ends behind),
    * ties counting half. toRiver looks ahead to the river from the flop; otherwise only the next
    * card is dealt.
    */
   public double ppot(Card c1, Card c2, Hand board, WeightTable wt, boolean toRiver) {
      double[][] hp = new double[3][3];
      double[] total = new double[3];
      int n = board.size();
      boolean twoToCome = toRiver && n == 3;
      int m = n + 2 + (twoToCome ? 2 : 1);
      int[] ours = new int[m], theirs = new int[m];
      long seen = HandEvaluator.lay(c1, c2, board, ours, theirs);
      int ourNow = HandEvaluator.rank(ours, n+2);
      for (int a = 0; a < 52; a++) {
         for (int b = a+1; b < 52; b++) {
            if ((seen & (1L << a | 1L << b)) != 0)
               continue;
            long dead = seen | 1L << a | 1L << b;
            double w = wt.getWeight(a, b);
            theirs[n] = a;
            theirs[n+1] = b;
            int now = compare(ourNow, HandEvaluator.rank(theirs, n+2));
            for (int c = 0; c < 52; c++) {
               if ((dead & 1L << c) != 0)
                  continue;
               ours[n+2] = theirs[n+2] = c;
               // with one card to come this loop runs once and d is not used
               for (int d = c+1; d < (twoToCome ? 52 : c+2); d++) {
                  if (twoToCome) {
                     if ((dead & 1L << d) != 0)
                        continue;
                     ours[n+3] = theirs[n+3] = d;
                  }
                  int end = compare(HandEvaluator.rank(ours, m), HandEvaluator.rank(theirs, m));
                  hp[now][end] += w;
                  total[now] += w;
               }
            }
         }
      }
      npot = share(hp[AHEAD][BEHIND] + hp[AHEAD][TIED]/2 + hp[TIED][BEHIND]/2,
                   total[AHEAD] + total[TIED]/2);
      return share(hp[BEHIND][AHEAD] + hp[BEHIND][TIED]/2 + hp[TIED][AHEAD]/2,
                   total[BEHIND] + total[TIED]/2);
   }
   
   // the negative potential of the last ppot call
   public double getLastNPot() {
      return npot;
   }
   
   private static int compare(int ours, int theirs) {
      return ours > theirs ? AHEAD : ours == theirs ? TIED : BEHIND;
   }
   
   private static double share(double part, double whole) {
      return whole == 0 ? 0 : part / whole;
   }
}
