package poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import poker.ai.HandPotential;
import poker.ai.model.WeightTable;

public class HandTest {
   
   private static int rank(String cards) {
      return HandEvaluator.rankHand(new Hand(cards));
   }
   
   private static String name(String cards) {
      return HandEvaluator.nameHand(new Hand(cards));
   }
   
   @Test
   public void handsParseAndPrintTheirCards() {
      Hand h = new Hand("Ah Td 2c");
      assertEquals(3, h.size());
      assertEquals("Ah", h.getCard(1).toString());
      assertEquals("2c", h.getCard(3).toString());
      assertEquals("Ah Td 2c", h.toString());
      Hand copy = new Hand(h);
      copy.addCard(new Card("Ks"));
      assertEquals("Ah Td 2c Ks", copy.toString());
      assertEquals(3, h.size());
      assertEquals(0, new Hand("").size());
      assertEquals("", new Hand().toString());
   }
   
   @Test
   public void everyCategoryIsNamed() {
      assertEquals("High Card", name("Ah Td 2c 5s 7d"));
      assertEquals("Pair", name("Ah Ad 2c 5s 7d"));
      assertEquals("Two Pair", name("Ah Ad 2c 2s 7d"));
      assertEquals("Three of a Kind", name("Ah Ad Ac 2s 7d"));
      assertEquals("Straight", name("9h Td Jc Qs Kd"));
      assertEquals("Straight", name("Ah 2d 3c 4s 5d"));
      assertEquals("Flush", name("Ah Th 2h 5h 7h"));
      assertEquals("Full House", name("Ah Ad Ac 2s 2d"));
      assertEquals("Four of a Kind", name("Ah Ad Ac As 7d"));
      assertEquals("Straight Flush", name("Ah 2h 3h 4h 5h"));
      // the best five of seven: a flush among a pair and scattered cards, a full house from two trips
      assertEquals("Flush", name("Kd Ks 2h 9h Jh 4c 6h Qh"));
      assertEquals("Full House", name("7c 7d 9s 9h 9c 7h 2d"));
      assertEquals("Straight", name("2c Kd 6s 5h 4c 3h Kh"));
   }
   
   @Test
   public void handsOfOneCategoryAreSeparatedByTheirKickers() {
      assertTrue(rank("Ah Ad Kc 5s 7d") > rank("As Ac Qc Js 9d"));
      assertTrue(rank("Ah Ad Kc 8s 7d") > rank("As Ac Kd 8c 6d"));
      assertTrue(rank("Kh Kd 4c 4s Ad") > rank("Ks Kc 4d 4h Qd"));
      assertTrue(rank("Ah Jh 9h 5h 3h") > rank("Ad Jd 9d 5d 2d"));
      assertTrue(rank("2h 3d 4c 5s 6d") > rank("Ah 2d 3c 4s 5d"));
      assertTrue(rank("8s 8d 8c 7s 7d") > rank("7h 7d 7c Ks Kd"));
      assertEquals(rank("Ah Ad Kc 5s 7d 2c 3c"), rank("As Ac Kd 5h 7c 2d 3d"));
      // the sixth and seventh cards don't play
      assertEquals(rank("Ah Ad Kc Qs Jd 3c 2c"), rank("As Ac Kd Qh Jc 4d 3d"));
   }
   
   @Test
   public void theBestHandHasStrengthOneAndNoPotential() {
      Card as = new Card("As"), ks = new Card("Ks");
      Hand flop = new Hand("Qs Js Ts");
      assertEquals(1.0, HandEvaluator.handRank(as, ks, flop, 3), 0);
      HandPotential hp = new HandPotential();
      long start = System.currentTimeMillis();
      assertEquals(0, hp.ppot(as, ks, flop, new WeightTable(), false), 0);
      assertEquals(0, hp.getLastNPot(), 0);
      assertEquals(0, hp.ppot(as, ks, flop, new WeightTable(), true), 0);
      assertTrue(System.currentTimeMillis() - start < 3000);
      // a board that everyone plays ties every holding
      assertEquals(0.25, HandEvaluator.handRank(new Card("2c"), new Card("3d"), new Hand("Ah Kh Qh Jh Th"), 2), 0);
   }
   
   @Test
   public void strengthAndPotentialCountTiesAsHalf() {
      // Kc Qc on four twos: of the 1035 holdings from the 46 unseen cards, 174 hold an ace (ahead
      // of us), 120 a king but no ace (tied) and 741 neither. Of the 44 rivers, an ace ties the
      // hands now behind us (3 aces left, or 2 when they hold two), and an ace or a king ties the
      // hands we now beat (7 cards).
      Card kc = new Card("Kc"), qc = new Card("Qc");
      Hand board = new Hand("2c 2d 2h 2s");
      assertEquals((741 + 60) / 1035.0, HandEvaluator.handRank(kc, qc, board, 1), 1e-9);
      HandPotential hp = new HandPotential();
      double ppot = hp.ppot(kc, qc, board, new WeightTable(), false);
      assertEquals((168*3 + 6*2) / 2.0 / (174*44 + 120*44/2.0), ppot, 1e-9);
      assertEquals(741*7 / 2.0 / (741*44 + 120*44/2.0), hp.getLastNPot(), 1e-9);
   }
}
