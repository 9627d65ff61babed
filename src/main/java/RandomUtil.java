/*
 * nextBounded returns 0 to bound minus 1 from the low 16 bits of one shared Random, which the
 * constructor creates.
 */
import java.util.Random;

/*
* 随机数产生工具类
*/
public final class RandomUtil {
    public static Random random;

    public RandomUtil() {
        random = new Random();
    }

    public static int nextBounded(int bound) {
        //生成一个随机数，&运算约束random随机数在16位内
        return (random.nextInt() & 65535) % bound;
    }
}
