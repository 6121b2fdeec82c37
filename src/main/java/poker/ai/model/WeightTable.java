package poker.ai.model;

import java.util.Arrays;

/**
 * A weight for each two-card holding an opponent may have, by the cards' indexes
 * (Card.getIndex()). All weights are equal when the table is made.
 */
public class WeightTable {
   private double[][] weights = new double[52][52];
   
   public WeightTable() {
      for (int i = 0; i < 52; i++)
         Arrays.fill(weights[i], 1.0);
   }
   
   public double getWeight(int card1, int card2) {
      return weights[card1][card2];
   }
}
