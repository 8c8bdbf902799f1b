package brariza.framework.bat.monitor;

/**
 * Job Group Tree 순회를 위한 interface
 */
public interface IJobGroupTreeTraverser {
}
